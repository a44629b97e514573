/*
 * Builds MainActivity under Robolectric against a local server on the same port as the manifest's
 * apiURL, then reads the finished view tree. The server starts before the activity so the SDK's
 * startup requests have something to reach, and it is stopped in finally whether or not setup
 * throws.
 */
package com.s.demo;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.s.core.common.SdkConfig;
import com.s.stub.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动演示：在 manifest 指定的端口启动 SDK 服务器替身，像 Android 一样拉起 Application 和 MainActivity，
 * 打印 SDK 日志和界面上的文字。README 的启动命令运行它，默认测试不包含它。
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

    @Test
    public void start() {
        // Robolectric captures Log calls, so without this line the SDK log lines would not reach
        // the console.
        ShadowLog.stream = System.out;
        String apiURL = SdkConfig.getInstance().getMetaData(RuntimeEnvironment.getApplication()).getString("apiURL");
        SdkServerStub server = new SdkServerStub(Uri.parse(apiURL).getPort());
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs tasks still queued on the main looper after setup, so text set by queued
            // callbacks is in place before the tree is printed.
            shadowOf(Looper.getMainLooper()).idle();
            printLabels(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk. EditText is tested before TextView because it is a subclass, so input
     * fields print their hint. Views that are neither TextViews nor ViewGroups print nothing.
     */
    private static void printLabels(View view) {
        if (view instanceof EditText) {
            System.out.println("[输入框] " + ((EditText) view).getHint());
        } else if (view instanceof TextView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printLabels(group.getChildAt(i));
            }
        }
    }
}
