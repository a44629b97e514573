/*
 * Holds a result code and its string parameters so a callback can be delivered to a listener
 * later.
 */
package com.s.core.callback;

import java.util.Map;

/**
 * 尚未送达监听器的回调
 */
public final class CallbackEntry {

    public final int code;
    public final Map<String, String> params;

    public CallbackEntry(int code, Map<String, String> params) {
        this.code = code;
        this.params = params;
    }
}
