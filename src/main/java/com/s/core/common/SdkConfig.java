/*
 * Holds SDK settings in one lazily created instance. init reads the application meta-data and the
 * init parameters, then getters serve them to the rest of the SDK; values read before init are
 * null, false or 0. Spare-URL index and in-use flag are reset by every init and changed afterwards
 * through their setters, while the debug flag is only set by setDebug and survives init.
 */
package com.s.core.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.s.core.entity.SAppInfo;

import java.util.Locale;
import java.util.Map;

/**
 * SDK 配置：来自 AndroidManifest 的 application meta-data 和 SYSDK.init 的参数
 */
public final class SdkConfig {

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static SdkConfig sInstance;

    private String apiURL;
    private String[] spareURLs;
    private boolean spareURLEnabled;
    private int spareURLIndex;
    private boolean usingSpareURL;
    private boolean deviceIdDisabled;
    private boolean debug;
    private String channel;
    private int themeColor;
    private String platformSDKParams;
    private SAppInfo appInfo;

    public static SdkConfig getInstance() {
        if (sInstance == null) {
            sInstance = new SdkConfig();
        }
        return sInstance;
    }

    private SdkConfig() {
    }

    public void init(Context context, Map<String, String> params) {
        Bundle metaData = getMetaData(context);
        apiURL = metaData.getString("apiURL");
        String spare = metaData.getString("spareURLs");
        // A comma list such as "a,b" gives two entries; a missing or empty value gives an empty
        // array, never null.
        spareURLs = TextUtils.isEmpty(spare) ? new String[0] : spare.split(",");
        // Bundle.getBoolean returns false when the key is absent, so both switches default to off.
        spareURLEnabled = metaData.getBoolean("spareURLEnabled");
        // Every init restarts spare-URL selection at the first entry with the primary apiURL in
        // use.
        spareURLIndex = 0;
        usingSpareURL = false;
        deviceIdDisabled = metaData.getBoolean("deviceIdDisabled");
        // String.valueOf accepts both text and numeric meta-data values; an absent key yields the
        // text "null".
        channel = String.valueOf(metaData.get("channel"));
        // Bundle.getInt returns 0 when the key is absent or not an int.
        themeColor = metaData.getInt("themeColor");
        // Falls back to an empty JSON object text so callers can always parse it.
        platformSDKParams = metaData.getString("platformSDKParams", "{}");
        appInfo = new SAppInfo();
        appInfo.appId = String.valueOf(metaData.get("appId"));
        // Direction is only set when supplied; otherwise it keeps the default 0. A non-numeric
        // value throws NumberFormatException out of init.
        if (params != null && !TextUtils.isEmpty(params.get("direction"))) {
            appInfo.direction = Integer.parseInt(params.get("direction"));
        }
    }

    /**
     * application 的 meta-data，读取失败时为空 Bundle
     */
    public Bundle getMetaData(Context context) {
        // Both a missing package and an application without meta-data end in an empty Bundle, so
        // init's reads return defaults instead of failing.
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SLog.e("读取 meta-data 失败: " + e.getMessage());
        }
        return new Bundle();
    }

    public String getApiURL() {
        return apiURL;
    }

    public void setApiURL(String apiURL) {
        this.apiURL = apiURL;
    }

    public String[] getSpareURLs() {
        return spareURLs;
    }

    public boolean isSpareURLEnabled() {
        return spareURLEnabled;
    }

    public int getSpareURLIndex() {
        return spareURLIndex;
    }

    public void setSpareURLIndex(int spareURLIndex) {
        this.spareURLIndex = spareURLIndex;
    }

    public boolean isUsingSpareURL() {
        return usingSpareURL;
    }

    public void setUsingSpareURL(boolean usingSpareURL) {
        this.usingSpareURL = usingSpareURL;
    }

    public boolean isDeviceIdDisabled() {
        return deviceIdDisabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Read on each call, so it follows later changes to the default locale.
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public SAppInfo getAppConfig() {
        return appInfo;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 对话框主题色，未设置时为 0
     */
    public int getThemeColor() {
        return themeColor;
    }

    /**
     * 渠道 SDK 参数 (JSON)
     */
    public String getPlatformSDKParams() {
        return platformSDKParams;
    }
}
