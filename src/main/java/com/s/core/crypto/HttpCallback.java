/*
 * Callback for a network request: the response body on success, or an error code and message.
 */
package com.s.core.crypto;

/**
 * 网络请求回调
 */
public interface HttpCallback {

    void onSuccess(String response);

    void onFailure(int errorCode, String error);
}
