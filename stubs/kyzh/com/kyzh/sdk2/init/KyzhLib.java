// Stand-in for the channel SDK, which can't be had here: answers synchronously, billing answers unpaid.
package com.kyzh.sdk2.init;

import android.app.Activity;
import android.util.Log;

import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class KyzhLib {
    private static final String TAG = "KyzhLib";
    private static final String NOT_INIT = "sdk not initialised";
    private static final AtomicInteger UID_COUNTER = new AtomicInteger();

    private static volatile boolean initialised;
    private static volatile boolean paid;
    private static volatile AccountListener changeSmallListener;

    private KyzhLib() {
    }

    public static void init(Activity activity, String appId, String loginKey, String payKey, boolean b1, boolean b2, InitListener l) {
        if (!KyzhSdk.isSetUp() || isEmpty(appId) || isEmpty(loginKey) || isEmpty(payKey)) {
            l.error();
            return;
        }
        initialised = true;
        l.success();
    }

    public static void startLogin(AccountListener l) {
        if (!initialised) {
            l.error(NOT_INIT);
            return;
        }
        // 每次登录给出新的 uid 和 token
        String uid = "kyzh" + UID_COUNTER.incrementAndGet();
        String token = UUID.randomUUID().toString();
        l.success(token, uid);
    }

    public static void setChangeSmallListener(AccountListener l) {
        changeSmallListener = l;
    }

    public static void setChangeAmountListener(LogoutListener l) {
        if (!initialised) {
            l.error(NOT_INIT);
            return;
        }
        l.success();
    }

    public static void pushRoleInfo(String roleName, String roleId, String roleLevel, String s, String zoneId, String zoneName, GuestLoginListener l) {
        if (!initialised) {
            l.error(NOT_INIT);
            return;
        }
        Log.i(TAG, "pushRoleInfo roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " zoneId=" + zoneId);
        l.success();
    }

    public static void startPay(Activity activity, String orderId, String zoneId, String price, String roleId, String extra, PayListener l) {
        if (!initialised) {
            l.error(NOT_INIT);
            return;
        }
        if (paid) {
            l.success(orderId);
        } else {
            l.error("unpaid");
        }
    }

    // 仅测试调用：之后的支付都算已付 / 未付
    public static void setPaid(boolean paid) {
        KyzhLib.paid = paid;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
