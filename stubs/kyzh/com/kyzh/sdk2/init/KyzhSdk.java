// Stand-in for the channel SDK, which can't be had here: records the application-level set-up.
package com.kyzh.sdk2.init;

import android.app.Application;

public final class KyzhSdk {
    private static volatile Application application;

    private KyzhSdk() {
    }

    // 在 Application.onCreate 中调用
    public static void init(Application app) {
        application = app;
    }

    // KyzhLib checks this before it accepts init
    static boolean isSetUp() {
        return application != null;
    }
}
