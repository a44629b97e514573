/*
 * Reads the host application's version, package name and label, and returns the channel from
 * SdkConfig.
 */
package com.s.core.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.s.core.common.SdkConfig;

/**
 * 应用包信息
 */
public final class DeviceInfo {

    private final Context context;
    private PackageInfo packageInfo;

    public DeviceInfo(Context context) {
        this.context = context;
        try {
            // The package info is read once in the constructor; if lookup fails an empty
            // PackageInfo is used, so getVersionCode gives 0 and getVersionName null instead of
            // throwing.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = new PackageInfo();
        }
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        return packageInfo.versionCode;
    }

    public String getVersionName() {
        return packageInfo.versionName;
    }

    public String getAppIdentifier() {
        return context.getPackageName();
    }

    public String getAppName() {
        // loadLabel returns a CharSequence, which String.valueOf turns into plain text.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public String getChannelId() {
        // Returns the value SdkConfig.init stored, so it is null before init.
        return SdkConfig.getInstance().getChannel();
    }
}
