/*
 * Base for the app tests. Before each test it starts a server stub on a free port, points the demo
 * package's apiURL meta-data at it, and resets plugin and payment state. After each test it stops
 * the stub and restores the meta-data. Helpers launch MainActivity, click views, drain the main
 * looper, and poll conditions against it.
 */
package com.s.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.kyzh.sdk2.init.KyzhLib;
import com.s.core.plugin.SPluginManager;
import com.s.stub.SdkServerStub;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * 测试公共部分：SDK 服务器替身（空闲端口）、manifest meta-data 指向它、拉起 MainActivity。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected SdkServerStub server;
    protected String apiURL;
    protected Bundle metaData;
    private Bundle originalMetaData;
    protected MainActivity activity;

    @Before
    public void startServer() {
        // Port 0 lets the stub take a free port, which start returns.
        server = new SdkServerStub(0);
        apiURL = "http://127.0.0.1:" + server.start() + "/api/";
        // This is the installed package's live meta-data Bundle, edited in place so the app reads
        // test values; the copy below restores it afterwards.
        metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.s.demo").applicationInfo.metaData;
        originalMetaData = new Bundle(metaData);
        metaData.putString("apiURL", apiURL);
        // 单例在同一进程的测试之间保留，每个测试从没有插件开始
        SPluginManager.getInstance().unLoadAllPlugins();
        // Channel payments fail unless a test sets this to true.
        KyzhLib.setPaid(false);
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing and then refilling also drops any keys a test added.
        metaData.clear();
        metaData.putAll(originalMetaData);
    }

    protected MainActivity launch() {
        // setup creates, starts and resumes the activity, and idle runs whatever that posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected void login() {
        launch();
        click(R.id.btn_login);
        waitFor(() -> logged("msg:登录成功回调"));
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 网络回调在主线程上到达：轮询主线程直到条件成立（最多 10 秒） */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before any wait, so one that is already true returns at once;
        // each 20 ms pause lets background threads progress before the looper drains.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** 一个没有服务在监听的本机端口 */
    protected static int closedPort() throws Exception {
        // The socket closes on return, so nothing listens on the port and connections to it are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected static boolean logged(String text) {
        return countLogged(text) > 0;
    }

    protected static int countLogged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    protected static String lastDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
