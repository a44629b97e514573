/*
 * Builds failure result maps for platform callbacks, each holding only a "msg" entry with a fixed
 * or given message.
 */
package com.s.plugin.platform.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台失败回调的结果，msg 为说明文字
 */
public final class SErrorPlatform {

    public static Map<String, String> getInitFailure(String msg) {
        return result(msg);
    }

    public static Map<String, String> getLoginFailure() {
        return result("登录失败");
    }

    public static Map<String, String> getLoginCancel() {
        return result("取消登录");
    }

    public static Map<String, String> getAccountSwitchFailure() {
        return result("切换账号失败");
    }

    public static Map<String, String> getPayFailure() {
        return result("支付失败");
    }

    public static Map<String, String> getPayCancel() {
        return result("取消支付");
    }

    private static Map<String, String> result(String msg) {
        // Each call returns a new map, so callers may add entries without affecting others.
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        return map;
    }
}
