/*
 * Reports the outcome of real-name verification as a status string.
 */
package com.s.core.privacy;

/**
 * 实名认证结果
 */
public interface RealNameCallback {

    void onResult(String realNameStatus);
}
