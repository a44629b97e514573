/*
 * Static hooks that the host Activity calls from its own lifecycle and system callbacks. Each
 * method passes the same arguments unchanged to the SPluginManager singleton, so every plugin
 * receives start, pause, resume, stop, restart, destroy, new intents, configuration and focus
 * changes, state saving, back presses and permission results. The Activity must call each hook
 * from the matching callback for plugins to see that event.
 */
package com.sy.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.plugin.SPluginManager;

/**
 * 把 Activity 的生命周期转交给所有插件
 */
public final class SPluginWrapper {

    public static void onStart() {
        SPluginManager.getInstance().onStart();
    }

    public static void onPause() {
        SPluginManager.getInstance().onPause();
    }

    public static void onResume() {
        SPluginManager.getInstance().onResume();
    }

    public static void onStop() {
        SPluginManager.getInstance().onStop();
    }

    public static void onRestart() {
        SPluginManager.getInstance().onRestart();
    }

    public static void onDestroy() {
        SPluginManager.getInstance().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        SPluginManager.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes and the Intent are passed through unchanged, so each plugin can
        // match its own request codes.
        SPluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SPluginManager.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        SPluginManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    public static void onSaveInstanceState(Bundle outState) {
        SPluginManager.getInstance().onSaveInstanceState(outState);
    }

    public static void onBackPressed() {
        SPluginManager.getInstance().onBackPressed();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission names and grant results are passed as received, in the same order.
        SPluginManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
