/*
 * Abstract plugin contract that SPluginManager instantiates, initialises and forwards Activity
 * callbacks to. init keeps the host Activity for getActivity, and each callback hook defaults to a
 * debug log of the class name and event via SLog, so a subclass overrides only what it handles.
 * getTag returns a kind code such as PLUGIN_PLATFORM or PLUGIN_SHARE, which
 * SPluginManager.getPluginByTag matches on.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.common.SLog;

/**
 * 插件抽象类
 */
public abstract class SPlugin {

    /**
     * 分享插件
     */
    public static final int PLUGIN_SHARE = 1;
    /**
     * 平台插件
     */
    public static final int PLUGIN_PLATFORM = 0;

    /**
     * 获取插件标签
     */
    public abstract int getTag();

    /**
     * Null until SPluginManager.init or a direct init call passes the host Activity; getActivity
     * returns whatever was set last.
     */
    private Activity activity;

    protected Activity getActivity() {
        return activity;
    }

    /**
     * Protected, so callers outside the package reach it only through SPluginManager.init, which
     * shares this package.
     */
    protected void init(Activity activity) {
        this.activity = activity;
        SLog.d(getClass().getName() + "->init");
    }

    protected void onCreate(Bundle savedInstanceState) {
        SLog.d(getClass().getName() + "->onCreate");
    }

    protected void onStart() {
        SLog.d(getClass().getName() + "->onStart");
    }

    protected void onPause() {
        SLog.d(getClass().getName() + "->onPause");
    }

    protected void onResume() {
        SLog.d(getClass().getName() + "->onResume");
    }

    protected void onStop() {
        SLog.d(getClass().getName() + "->onStop");
    }

    protected void onDestroy() {
        SLog.d(getClass().getName() + "->onDestroy");
    }

    protected void onRestart() {
        SLog.d(getClass().getName() + "->onRestart");
    }

    protected void onNewIntent(Intent intent) {
        SLog.d(getClass().getName() + "->onNewIntent");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SLog.d(getClass().getName() + "->onActivityResult");
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        SLog.d(getClass().getName() + "->onConfigurationChanged");
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
        SLog.d(getClass().getName() + "->onWindowFocusChanged");
    }

    protected void onSaveInstanceState(Bundle outState) {
        SLog.d(getClass().getName() + "->onSaveInstanceState");
    }

    /**
     * SPluginManager.onRestoreInstanceState passes the same Bundle to every plugin in turn, so
     * changes one plugin makes to it are seen by the plugins after it.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SLog.d(getClass().getName() + "->onRestoreInstanceState");
    }

    protected void onBackPressed() {
        SLog.d(getClass().getName() + "->onBackPressed");
    }

    protected void onRequestPermissionsResult(int requestCode,
                                              String[] permissions, int[] grantResults) {
        SLog.d(getClass().getName() + "->onRequestPermissionsResult");
    }

    /**
     * The default only logs; SPluginManager.release calls it on each plugin but keeps them all in
     * its list.
     */
    protected void release() {
        SLog.d(getClass().getName() + "->release");
    }
}
