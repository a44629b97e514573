/*
 * Writes every message to android.util.Log under the single tag SSDK, one method per log level, so
 * all SDK output can be filtered by that tag.
 */
package com.s.core.common;

import android.util.Log;

/**
 * SDK 日志，统一使用一个 TAG 输出到 android.util.Log
 */
public final class SLog {

    private static final String TAG = "SSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
