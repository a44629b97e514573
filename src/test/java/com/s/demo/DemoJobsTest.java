/*
 * Drives the demo activity's buttons end to end. Each click goes through the SDK to the channel
 * stub and the server stub, and the test checks what the stub received and what the demo logged or
 * showed in its dialog. Tests cover init with good and bad channel keys, login, role updates,
 * payment, account switching, the back key, anti-addiction status, the web pages and their script
 * bridge, and lifecycle forwarding to the platform plugin.
 */
package com.s.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.kyzh.sdk2.init.KyzhLib;
import com.s.core.activity.SWebActivity;
import com.s.core.common.SdkConfig;
import com.s.core.plugin.SPlugin;
import com.s.core.plugin.SPluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 演示应用的每个按钮和回调，经 SDK 到渠道替身和 SDK 服务器替身。
 */
public class DemoJobsTest extends AppTestBase {

    @Test
    public void startInitsThePlatform() {
        launch();
        assertTrue(logged("msg:初始化成功回调"));
    }

    @Test
    public void initFailsWhenAChannelKeyIsEmpty() {
        // An empty pay_key fails init, just as a missing one does in the next test.
        metaData.putString("platformSDKParams", "{\"app_id\":\"1001\",\"login_key\":\"k\",\"pay_key\":\"\"}");
        launch();
        assertTrue(logged("msg:初始化失败回调"));
        assertFalse(logged("msg:初始化成功回调"));
    }

    @Test
    public void initFailsWhenAChannelKeyIsMissing() {
        metaData.putString("platformSDKParams", "{\"app_id\":\"1001\",\"login_key\":\"k\"}");
        launch();
        assertTrue(logged("msg:初始化失败回调"));
    }

    @Test
    public void loginIsVerifiedByTheServer() {
        launch();
        // No user exists before login, so isLogined is false.
        assertFalse(SYSDKPlatform.getInstance().isLogined());
        click(R.id.btn_login);
        waitFor(() -> logged("msg:登录成功回调"));
        assertTrue(SYSDKPlatform.getInstance().isLogined());
        assertEquals("登录成功回调", lastDialogMessage());
        Map<String, String> sent = server.lastParams("login");
        // The uid comes from the channel and is sent along with the debug, platform and channel
        // fields.
        assertTrue(sent.get("uid").startsWith("kyzh"));
        assertEquals("1", sent.get("debug"));
        assertEquals("3699", sent.get("platform"));
        assertEquals("demo", sent.get("channel"));
    }

    @Test
    public void loginFailsWhenTheServerCannotBeReached() throws Exception {
        launch();
        // A closed port makes the server check fail, so no user is set.
        SdkConfig.getInstance().setApiURL("http://127.0.0.1:" + closedPort() + "/api/");
        click(R.id.btn_login);
        waitFor(() -> logged("msg:登录失败回调"));
        assertFalse(SYSDKPlatform.getInstance().isLogined());
    }

    @Test
    public void roleInfoNeedsLoginThenReachesTheChannel() {
        launch();
        click(R.id.btn_set_role_info);
        // Before login, the call is refused with a dialog and never reaches the channel.
        assertEquals("未登录状态不能调用setRoleInfo", lastDialogMessage());
        assertFalse(logged("pushRoleInfo"));
        click(R.id.btn_login);
        waitFor(() -> logged("msg:登录成功回调"));
        click(R.id.btn_set_role_info);
        assertTrue(logged("roleName=黑神话悟空 roleLevel=6"));
    }

    @Test
    public void levelUpAndRenameBeforeAnyRoleInfoKeepTheRoleCurrent() {
        login();
        click(R.id.btn_role_name_update);
        click(R.id.btn_role_level_upgrade);
        // Renaming and then levelling up without any setRoleInfo still yields a role with the new
        // name at level 1.
        assertTrue(logged("roleName=newRoleName roleLevel=1"));
    }

    @Test
    public void payNeedsLoginAndAnAmountThenTheChannelAnswers() {
        launch();
        click(R.id.btn_pay);
        assertEquals("未登录/未上传角色信息 不能调用doPay", lastDialogMessage());
        click(R.id.btn_login);
        waitFor(() -> logged("msg:登录成功回调"));
        click(R.id.btn_pay);
        // An empty amount is refused before any order request is made.
        assertEquals("请输入有效的支付金额", lastDialogMessage());
        assertNull(server.lastParams("order"));

        ((EditText) activity.findViewById(R.id.et_payment_amount)).setText("6");
        click(R.id.btn_pay);
        // With an amount, the order is created but the channel stub fails it while unpaid;
        // setPaid(true) below turns the same click into a success.
        waitFor(() -> logged("msg:支付失败回调"));
        assertEquals("6", server.lastParams("order").get("productPrice"));

        KyzhLib.setPaid(true);
        click(R.id.btn_pay);
        waitFor(() -> logged("msg:支付成功回调"));
        assertEquals("支付成功回调", lastDialogMessage());
    }

    @Test
    public void accountSwitchLogsOutThenLogsInAgain() {
        login();
        String firstUid = server.lastParams("login").get("uid");
        // Switching logs a logout, and a second login with a different uid follows without another
        // click.
        click(R.id.btn_account_switch);
        assertTrue(logged("msg:账号注销成功回调"));
        waitFor(() -> countLogged("msg:登录成功回调") == 2);
        assertNotEquals(firstUid, server.lastParams("login").get("uid"));
        assertTrue(SYSDKPlatform.getInstance().isLogined());
    }

    @Test
    public void backKeyAsksTheGameForItsExitDialog() {
        launch();
        // onKeyDown consumes the back key, and the SDK tells the game to show its own exit dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertTrue(logged("msg:游戏自己退出，请调起自己的退出框"));
        assertEquals("游戏自己退出，请调起自己的退出框", lastDialogMessage());
    }

    @Test
    public void antiAddictionQueryReportsTheChannelStatus() {
        launch();
        ((PlatformPlugin) SPluginManager.getInstance().getPluginByTag(SPlugin.PLUGIN_PLATFORM)).doAntiAddictionQuery();
        assertTrue(logged("result:{status=2}"));
    }

    @Test
    public void pageButtonsOpenTheServerPages() {
        launch();
        click(R.id.btn_close_account);
        // Page buttons are refused before login and start no activity.
        assertEquals("未登录/未上传角色信息 不能调用doShowCloseAccount", lastDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.btn_login);
        waitFor(() -> logged("msg:登录成功回调"));
        String uid = server.lastParams("login").get("uid");
        // Each row gives the button, the path segment and the type; for example, the auto-rebate
        // button opens apiURL + 1001/superstore/3699?uid=<uid>&type=1 in SWebActivity.
        Object[][] pages = {
                {R.id.btn_close_account, "closeaccount", 0},
                {R.id.btn_discount_gift, "discountgift", 0},
                {R.id.btn_point_store, "superstore", 0},
                {R.id.btn_auto_rebate, "superstore", 1},
                {R.id.btn_oneday_exchange, "superstore", 2},
        };
        for (Object[] page : pages) {
            click((Integer) page[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(apiURL + "1001/" + page[1] + "/3699?uid=" + uid + "&type=" + page[2], intent.getStringExtra("url"));
        }
    }

    @Test
    public void webPageBridgePaysAlertsAndCloses() throws Exception {
        login();
        click(R.id.btn_point_store);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        SWebActivity web = Robolectric.buildActivity(SWebActivity.class, intent).setup().get();
        // The WebView is the first child of the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // URLs under apiURL load inside the WebView; other URLs are not loaded there and are
        // handed to a newly started activity instead.
        client.shouldOverrideUrlLoading(webView, apiURL + "next");
        assertEquals(apiURL + "next", shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "https://example.com/");
        assertEquals(apiURL + "next", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.com/", shadowOf(web).getNextStartedActivity().getDataString());

        // JsToClient is an inner class, so it is created through the activity instance.
        SWebActivity.JsToClient bridge = web.new JsToClient();
        onBridgeThread(() -> bridge.postMessage("{\"action\":\"alert\",\"message\":\"你好\"}"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // A pay action finishes the page and places an order for 30, which the unpaid channel
        // fails.
        onBridgeThread(() -> bridge.postMessage("{\"action\":\"pay\",\"param\":{\"productPrice\":30,\"zoneId\":\"1\",\"roleId\":\"2\"}}"));
        assertTrue(web.isFinishing());
        waitFor(() -> logged("msg:支付失败回调"));
        assertEquals("30", server.lastParams("order").get("productPrice"));

        // A fresh page is needed because the first one has already finished.
        SWebActivity closing = Robolectric.buildActivity(SWebActivity.class, intent).setup().get();
        onBridgeThread(() -> closing.new JsToClient().postMessage("{\"action\":\"closeWebview\"}"));
        assertTrue(closing.isFinishing());
    }

    /** 页面脚本经 SJsToClient 的调用到达 WebView 的 JavaBridge 线程，而不是主线程 */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        // The thread is named JavaBridge like the WebView's bridge thread; join waits for the
        // call, and idle then runs anything it posted to the main looper.
        Thread bridgeThread = new Thread(call, "JavaBridge");
        bridgeThread.start();
        bridgeThread.join();
        idle();
    }

    @Test
    public void lifecycleReachesThePlatformPlugin() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup drives create, start and resume, and this chain adds pause, stop, restart and
        // destroy; each hook must appear in the plugin's log.
        controller.pause().stop().restart().destroy();
        for (String hook : new String[]{"onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(hook, logged("SPlatformWrapper->" + hook));
        }
    }
}
