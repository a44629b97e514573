/*
 * Provides the SDK's user-interface texts from one shared, fixed table keyed by short names. The
 * texts cover the agreement dialog, real-name verification prompts and validation errors, and a
 * loading message.
 */
package com.s.core.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 界面文字
 */
public final class ResourceStrings {

    private static ResourceStrings sInstance;

    /**
     * Filled once in the constructor and never changed afterwards.
     */
    private final Map<String, String> strings = new HashMap<>();

    public static ResourceStrings getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceStrings();
        }
        return sInstance;
    }

    private ResourceStrings() {
        strings.put("refuse", "拒绝");
        strings.put("accept", "同意");
        strings.put("protocol_privacy_title", "用户协议与隐私政策");
        strings.put("protocol_privacy_tip1", "点击“同意”即表示您已阅读并同意以上协议");
        strings.put("protocol_privacy_tip2", "请您仔细阅读以下协议");
        strings.put("user_protocol", "《用户协议》");
        strings.put("privacy", "《隐私政策》");
        strings.put("real_name_certificate", "实名认证");
        strings.put("certification_tip1", "根据国家相关规定，游戏用户需进行实名认证");
        strings.put("certification_tip2", "您的信息仅用于实名认证，我们将严格保密");
        strings.put("real_name", "请输入真实姓名");
        strings.put("id_number", "请输入身份证号码");
        strings.put("certificate_now", "立即认证");
        strings.put("empty_real_name", "姓名不能为空");
        strings.put("empty_id_number", "身份证号码不能为空");
        strings.put("invalid_id_number", "身份证号码格式不正确");
        strings.put("loading", "加载中...");
    }

    /**
     * 未知的 key 原样返回
     */
    public String getString(String key) {
        String value = strings.get(key);
        // An unknown key is returned unchanged, so getString("foo") gives "foo" and a missing
        // entry shows its key instead of null.
        return value == null ? key : value;
    }
}
