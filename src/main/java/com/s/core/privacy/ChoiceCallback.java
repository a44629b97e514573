package com.s.core.privacy;

/**
 * 协议对话框的选择结果：true 同意，false 拒绝
 */
public interface ChoiceCallback {

    void ChosenResult(boolean accepted);
}
