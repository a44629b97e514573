/*
 * Abstract base for activity-bound plugins: init stores the Activity for later getActivity calls,
 * and each lifecycle hook defaults to logging the concrete class name and the event through
 * Logger, so a subclass overrides only the hooks it needs and must supply getTag.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.common.Logger;

public abstract class BasePlugin {

    /**
     * An integer identifying the plugin's kind; nothing here checks it for uniqueness.
     */
    public abstract int getTag();

    /**
     * Set only by init, so getActivity returns null until init has run.
     */
    private Activity activity;

    protected Activity getActivity() {
        return activity;
    }

    protected void init(Activity activity) {
        this.activity = activity;
        Logger.info(getClass().getName() + "->init");
    }

    protected void onStart() {
        Logger.info(getClass().getName() + "->onStart");
    }

    protected void onPause() {
        Logger.info(getClass().getName() + "->onPause");
    }

    protected void onResume() {
        Logger.info(getClass().getName() + "->onResume");
    }

    protected void onStop() {
        Logger.info(getClass().getName() + "->onStop");
    }

    protected void onDestroy() {
        Logger.info(getClass().getName() + "->onDestroy");
    }

    protected void onRestart() {
        Logger.info(getClass().getName() + "->onRestart");
    }

    protected void onNewIntent(Intent intent) {
        Logger.info(getClass().getName() + "->onNewIntent");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(getClass().getName() + "->onActivityResult");
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.info(getClass().getName() + "->onConfigurationChanged");
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
        Logger.info(getClass().getName() + "->onWindowFocusChanged");
    }

    protected void onSaveInstanceState(Bundle outState) {
        Logger.info(getClass().getName() + "->onSaveInstanceState");
    }

    protected void onBackPressed() {
        Logger.info(getClass().getName() + "->onBackPressed");
    }

    protected void onRequestPermissionsResult(int requestCode,
                                              String[] permissions, int[] grantResults) {
        Logger.info(getClass().getName() + "->onRequestPermissionsResult");
    }

    /**
     * The default only logs, so anything a subclass holds is kept unless it overrides this, and
     * activity stays set.
     */
    protected void release() {
        Logger.info(getClass().getName() + "->release");
    }
}
