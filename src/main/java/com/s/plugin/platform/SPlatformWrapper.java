/*
 * Connects the KyzhLib channel SDK to the SBasePlatform hooks by turning SDK listener results into
 * the base class's success and failure callbacks. initSDK reads app_id, login_key and pay_key from
 * the platform parameters, starts the SDK and registers an account-change listener. Login, account
 * switch and the account-change listener each end in doLoginVerify with a map of uid and token.
 * Payment and role upload take their fields from the inherited payInfo and roleInfo. The inherited
 * flags isDidCallInitSDK, isInitSucceed and isDidCallLogin carry state between calls, and the
 * nested dialog listeners drive the same base callbacks from dialog buttons.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.kyzh.sdk2.init.KyzhLib;
import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;
import com.s.core.common.SLog;
import com.s.plugin.platform.base.SBasePlatform;
import com.s.plugin.platform.entity.SErrorPlatform;
import com.s.plugin.platform.entity.SPayOrder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 将 KyzhLib 渠道 SDK 接入到 s 框架平台的实现。
 */
public final class SPlatformWrapper extends SBasePlatform {

    @Override
    protected void initSDK() {
        // Init is skipped only when it was already called and succeeded, so an earlier failed
        // attempt is retried on the next call.
        if (isDidCallInitSDK && isInitSucceed) {
            return;
        }
        // The flag is set before the SDK call, so a failing init still counts as called.
        isDidCallInitSDK = true;
        try {
            // A JSONException from a missing key is caught below and reported as an init failure.
            KyzhLib.init(getActivity(), getPlatformSDKParams().getString("app_id"), getPlatformSDKParams().getString("login_key"), getPlatformSDKParams().getString("pay_key"), true, true, new InitListener() {
                @Override
                public void success() {
                    doInitSDKSuccess();
                }

                @Override
                public void error() {
                    doInitSDKFailure(SErrorPlatform.getInitFailure("SDK 初始化失败！"));

                }
            });
        } catch (JSONException e) {
            SLog.e("SDK 初始化失败");
            e.printStackTrace();
            doInitSDKFailure(SErrorPlatform.getInitFailure("SDK 初始化失败！"));
        }
        // This runs after the try block, so the listener is registered even when reading a key
        // failed and init was reported as failed.
        KyzhLib.setChangeSmallListener(new AccountListener() {
            @Override
            public void success(final String Token, final String uid) {
                Log.e("111111", "setChangeSmallListener:uid=" + uid);
                doAccountSwitchLogoutSuccess();
                // 延迟一秒后用新账号重新校验登录
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same uid and token keys as doLogin, so doLoginVerify gets one
                        // map shape from both paths.
                        Map object = new HashMap<>();
                        object.put("uid", uid);
                        object.put("token", Token);
                        doLoginVerify(object);
                    }
                }, 1000L);
            }

            @Override
            public void error(String Error) {
                Log.e("111111", "error=" + Error);
            }
        });
    }

    @Override
    public String getPlatformKey() {
        // The fixed key that this wrapper reports as its platform identifier.
        return "3699";
    }

    @Override
    public void doLogin() {
        super.doLogin();
        isDidCallLogin = true;
        // With init not yet succeeded, this starts init and returns without opening the login
        // screen; isDidCallLogin is already set above.
        if (!isInitSucceed) {
            initSDK();
            return;
        }
        // 拉取登录界面
        KyzhLib.startLogin(new AccountListener() {

            @Override
            public void success(String token, String uid) {
                Map object = new HashMap<>();
                object.put("uid", uid);
                object.put("token", token);
                doLoginVerify(object);
            }

            @Override
            public void error(String s) {
                // The SDK's error text is dropped and a generic login failure is reported.
                doLoginFailure(SErrorPlatform.getLoginFailure());
            }
        });
    }

    @Override
    public void setRoleInfo(Map<String, String> roleData) {
        super.setRoleInfo(roleData);
        // The base call runs first, then the upload reads the roleInfo fields.
        uploadRoleData();
    }

    @Override
    public void onRoleLevelUpgrade(int newRoleLevel) {
        super.onRoleLevelUpgrade(newRoleLevel);
        // Every level change pushes the whole role record again, not only the new level.
        uploadRoleData();
    }

    @Override
    public void doAccountSwitch() {
        super.doAccountSwitch();
        // Nothing is switched here; the listener acts later, and on success it reports logout and
        // calls doLogin, which starts init first if init has not succeeded.
        KyzhLib.setChangeAmountListener(new LogoutListener() {
            @Override
            public void success() {
                doAccountSwitchLogoutSuccess();
                doLogin();
            }

            @Override
            public void error(String Error) {
                doAccountSwitchFailure(SErrorPlatform.getAccountSwitchFailure());
            }
        });
    }

    @Override
    protected void doPay(SPayOrder order) {
        // The order id is passed twice, while zone, price and role come from payInfo rather than
        // from the order.
        KyzhLib.startPay(getActivity(), order.orderId, payInfo.zoneId, "" + payInfo.productPrice, payInfo.roleId, order.orderId, new PayListener() {
            @Override
            public void success(String orderId) {
                // The order id passed to this callback is ignored; only success is reported.
                doPaySuccess();
            }

            @Override
            public void error(String errMsg) {
                doPayFailure(SErrorPlatform.getPayFailure());
            }
        });
    }

    @Override
    public void doExit() {
        super.doExit();
        doGameExit();
    }

    @Override
    protected void doPlatformAntiAddiction() {
        // Always reports the fixed status 2 without asking the SDK.
        doAntiAddictionQuerySuccess(2);
    }

    private void uploadRoleData() {
        // The level becomes a string through concatenation and the fourth argument is the fixed
        // "1"; both listener methods are empty, so upload results are ignored.
        KyzhLib.pushRoleInfo(roleInfo.roleName, roleInfo.roleId, roleInfo.roleLevel + "", "1", roleInfo.zoneId, roleInfo.zoneName,new GuestLoginListener() {
            @Override
            public void success() {

            }

            @Override
            public void error(String errMsg) {

            }
        });
    }

    @Override
    public String getPlatformSDKVersion() {
        // A fixed version string returned for this SDK.
        return "1.0";
    }

    /**
     * Cancelling exit only closes the dialog and shows a toast; no exit callback is made.
     */
    static class ExitCancelListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;

        ExitCancelListener(SPlatformWrapper platformWrapper) {
            wrapper = platformWrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Toast.makeText(wrapper.getActivity(), "取消退出，不作处理", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only closes the dialog, with no callback to the wrapper.
     */
    static class DismissListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;

        DismissListener(SPlatformWrapper platformWrapper) {
            wrapper = platformWrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class InitConfirmListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;

        InitConfirmListener(SPlatformWrapper platformWrapper) {
            wrapper = platformWrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The flag is set here directly before reporting success, unlike the SDK path in
            // initSDK.
            wrapper.isInitSucceed = true;
            wrapper.doInitSDKSuccess();
        }
    }

    static class InitFailureListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;

        InitFailureListener(SPlatformWrapper platformWrapper) {
            wrapper = platformWrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Resetting the flag makes the next initSDK call run init again instead of returning
            // early.
            wrapper.isInitSucceed = false;
            wrapper.doInitSDKFailure(SErrorPlatform.getInitFailure("初始化失败"));
        }
    }

    static class LoginConfirmListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;
        private final EditText input;
        private final SharedPreferences.Editor prefsEditor;

        LoginConfirmListener(SPlatformWrapper platformWrapper, EditText editText, SharedPreferences.Editor editor) {
            wrapper = platformWrapper;
            input = editText;
            prefsEditor = editor;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
            String userName = input.getText().toString().trim();
            if (userName != null && userName.length() != 0) {
                // commit writes the name synchronously so it persists under this key.
                prefsEditor.putString("_DemoUserName_", userName);
                prefsEditor.commit();
                // Unlike the SDK login paths, the map holds only uid and no token.
                Map map = new HashMap<>();
                map.put("uid", userName);
                wrapper.doLoginVerify(map);
            } else {
                // Empty input only shows a toast; neither login success nor login failure is
                // reported.
                Toast.makeText(wrapper.getActivity(), "请输入账号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class LoginCancelListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;

        LoginCancelListener(SPlatformWrapper platformWrapper) {
            wrapper = platformWrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Reports a cancel, not a failure, so the base can tell the two apart.
            wrapper.doLoginFailure(SErrorPlatform.getLoginCancel());
        }
    }

    static class PayConfirmListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;

        PayConfirmListener(SPlatformWrapper platformWrapper) {
            wrapper = platformWrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Pay success is reported without any SDK call or order data.
            wrapper.doPaySuccess();
        }
    }

    static class PayCancelListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;

        PayCancelListener(SPlatformWrapper platformWrapper) {
            wrapper = platformWrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // A cancel error is reported here instead of the generic pay failure used in doPay.
            wrapper.doPayFailure(SErrorPlatform.getPayCancel());
        }
    }

    static class AccountSwitchConfirmListener implements DialogInterface.OnClickListener {
        final SPlatformWrapper wrapper;

        AccountSwitchConfirmListener(SPlatformWrapper platformWrapper) {
            wrapper = platformWrapper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Same order as the SDK switch listener: logout is reported before login is started
            // again.
            wrapper.doAccountSwitchLogoutSuccess();
            wrapper.doLogin();
            Toast.makeText(wrapper.getActivity(), "切换账号成功，此时SDK会重新调起登录，游戏请返回登录前的页面", Toast.LENGTH_LONG).show();
        }
    }
}
