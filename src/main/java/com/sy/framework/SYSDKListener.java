/*
 * Callback receiving an integer result code and a map of string results.
 */
package com.sy.framework;

import java.util.Map;

/**
 * SDK 回调监听
 */
public interface SYSDKListener {

    void onCallBack(int code, Map<String, String> result);
}
