/*
 * Supplies device identifiers and environment values for one Context. The install identifier is a
 * random UUID created on first use and persisted in SharedPreferences, so it stays the same until
 * app data is cleared. IMEI, advertising IDs, screen size and network type are read from the
 * system on each call and fall back to "" or "none" when unavailable.
 */
package com.s.core.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * 设备标识与设备环境
 */
public final class DeviceIds {

    private final Context context;

    public DeviceIds(Context context) {
        this.context = context;
    }

    /**
     * 首次生成的 UUID，保存在 SharedPreferences 中
     */
    public String getUdid() {
        SharedPreferences prefs = context.getSharedPreferences("s_device", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        // Only the first call generates an ID; apply writes it asynchronously, and later calls in
        // the same process read it back from the in-memory preferences.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    /**
     * 系统拒绝或没有时为 ""
     */
    @SuppressWarnings("deprecation")
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager or IMEI becomes "", so callers never receive null.
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** 本构建没有广告标识提供者 */
    public String getAaid() {
        return "";
    }

    /** 本构建没有广告标识提供者 */
    public String getVaid() {
        return "";
    }

    public String getResolution(String separator) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For a 1080x2340 screen and separator "*", this returns "1080*2340".
        return dm.widthPixels + separator + dm.heightPixels;
    }

    /**
     * wifi、mobile 或 none
     */
    @SuppressWarnings("deprecation")
    public String getNetEnv() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing or disconnected active network reports "none"; any connected type other than
        // Wi-Fi reports "mobile".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
