/*
 * Initialises the KyzhSdk library with this Application object when the app process starts, before
 * any activity runs.
 */
package com.s.plugin.platform;

import android.app.Application;

import com.kyzh.sdk2.init.KyzhSdk;

public class SPlatformApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        KyzhSdk.init(this);
    }
}
