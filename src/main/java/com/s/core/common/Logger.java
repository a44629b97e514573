/*
 * Forwards info, warning and error messages to SLog at the matching level, adding nothing.
 */
package com.s.core.common;

/**
 * 网络与数据上报日志，转交给 SLog
 */
public final class Logger {

    public static void info(String msg) {
        SLog.i(msg);
    }

    public static void warn(String msg) {
        SLog.w(msg);
    }

    public static void error(String msg) {
        SLog.e(msg);
    }
}
