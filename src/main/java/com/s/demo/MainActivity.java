/*
 * Runs a demo screen that drives the SYSDKPlatform API from buttons. onCreate wires one shared
 * click listener to eleven buttons, registers a callback listener that turns result codes into log
 * messages and some dialogs, and then starts SYSDK in debug mode. Most buttons that open SDK
 * screens or send data first check isLogined and show a dialog instead of calling through.
 * Lifecycle and system callbacks run the Activity's own handling and then go to SPluginWrapper,
 * while the back key becomes an SDK exit request.
 */
package com.s.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MainActivity extends Activity {

    private boolean isHidden;
    /**
     * Tag for every Log call here except the set-role-info trace lines, which log under their own
     * numeric tag.
     */
    private String TAG = "YGSDKDemo";

    /**
     * Assigned near the end of onCreate, after the click listener is built. The pay branch only
     * reads it on a tap, and by then onCreate has returned.
     */
    private EditText paymentAmountEditText;

    /**
     * Starts at Java's default of 0 and changes only through the level-upgrade button. It is not
     * saved, so a re-created Activity starts again from 0.
     */
    private int roleLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both ids are drawn once per onCreate: serverId falls in 1..10000 and playerId in
        // 1..100000000, because nextInt(n) returns 0..n-1 and 1 is added. Being final, they are
        // captured by the listener, so pay and set-role-info send the same roleId and zoneId for
        // this Activity instance.
        final int serverId = new Random().nextInt(10000) + 1;
        final long playerId = new Random().nextInt(100000000) + 1;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch is by view id, so one listener serves every button. An id with no case
                // falls to default and does nothing.
                switch (v.getId()){
                    case R.id.btn_login:
                        SYSDKPlatform.getInstance().doLogin();
                        break;
                    case R.id.btn_close_account:
                        // This login guard is repeated in each SDK-screen, pay and role-info
                        // branch. On failure it logs, shows a dialog and returns before any SDK
                        // call.
                        if(!SYSDKPlatform.getInstance().isLogined()){
                            Log.e(TAG, "未登录/未上传角色信息 不能调用doShowCloseAccount");
                            showMSGDialog("未登录/未上传角色信息 不能调用doShowCloseAccount");
                            return;
                        }
                        SYSDKPlatform.getInstance().doShowCloseAccount();
                        break;
                    case R.id.btn_discount_gift:
                        if(!SYSDKPlatform.getInstance().isLogined()){
                            Log.e(TAG, "未登录/未上传角色信息 不能调用doShowDiscountGift");
                            showMSGDialog("未登录/未上传角色信息 不能调用doShowDiscountGift");
                            return;
                        }
                        SYSDKPlatform.getInstance().doShowDiscountGift(0);
                        break;
                    case R.id.btn_account_switch:
                        SYSDKPlatform.getInstance().doAccountSwitch();
                        break;
                    case R.id.btn_pay:
                        if(!SYSDKPlatform.getInstance().isLogined()){
                            Log.e(TAG, "未登录/未上传角色信息 不能调用doPay");
                            showMSGDialog("未登录/未上传角色信息 不能调用doPay");
                            return;
                        }

                        String amount = paymentAmountEditText.getText().toString();
                        // Only emptiness is checked, and the text is used verbatim. For example,
                        // an input of "6" gives productPrice "6" and a name and description with
                        // "6" embedded.
                        if (amount.isEmpty()) {
                            Log.e(TAG, "请输入有效的支付金额");
                            showMSGDialog("请输入有效的支付金额");
                            return;
                        }
                        // Apart from the amount and the two random ids, every value is a fixed
                        // literal. This includes roleLevel "10", which does not follow the
                        // roleLevel field.
                        Map<String, String> cpInfo = new HashMap<String, String>();
                        cpInfo.put("productId", "888888");//商品id
                        cpInfo.put("productName", amount + "元宝");//商品名称
                        cpInfo.put("productDesc", "购买" + amount + "元宝");//商品描述
                        cpInfo.put("productPrice", amount);//商品价格
                        cpInfo.put("productCount", "1");//购买数量
                        cpInfo.put("productType", "0");//商品类型
                        cpInfo.put("coinName", "灵气");//游戏货币名称
                        cpInfo.put("coinRate", "1000");//游戏货币兑换比例
                        cpInfo.put("extendInfo", "扩展透传信息");//扩展透传信息
                        cpInfo.put("roleId", "" + playerId);//角色id
                        cpInfo.put("roleName", "黑神话悟空");//角色名称
                        cpInfo.put("zoneId", "" + serverId);//游戏区服id
                        cpInfo.put("zoneName", "悟空1服");//游戏区服名称
                        cpInfo.put("partyName", "悟空家族");//公会名称
                        cpInfo.put("roleLevel", "10");//角色等级
                        cpInfo.put("roleVipLevel", "0");//角色VIP等级
                        cpInfo.put("balance", "0");//角色货币余额

                        SYSDKPlatform.getInstance().doPay(cpInfo);
                        break;
                    case R.id.btn_set_role_info:
                        if(!SYSDKPlatform.getInstance().isLogined()){
                            Log.e(TAG, "未登录状态不能调用setRoleInfo");
                            showMSGDialog("未登录状态不能调用setRoleInfo");
                            return;
                        }
                        Log.d("111111", "btn_set_role_info");
                        // The role level sent here is the literal "6", independent of the upgrade
                        // counter and of the "10" used for pay.
                        Map<String, String> roleInfo = new HashMap<String, String>();

                        roleInfo.put("roleId","" + playerId);//角色id
                        roleInfo.put("roleName", "黑神话悟空");//角色名称
                        roleInfo.put("zoneId", "" + serverId);
                        roleInfo.put("zoneName", "悟空1服");
                        roleInfo.put("partyName", "悟空家族");//公会名字
                        roleInfo.put("roleLevel", "6");//角色等级
                        roleInfo.put("roleVipLevel", "0");//VIP等级
                        roleInfo.put("balance", "0");//角色余额
                        roleInfo.put("isNewRole", "0");//是否为新创建角色

                        Log.d("111111", "btn_set_role_info2");
                        SYSDKPlatform.getInstance().setRoleInfo(roleInfo);
                        Log.d("111111", "btn_set_role_info3");
                        break;
                    case R.id.btn_role_level_upgrade:
                        // 角色升级
                        roleLevel++;
                        SYSDKPlatform.getInstance().onRoleLevelUpgrade(roleLevel);
                        break;
                    case R.id.btn_role_name_update:
                        // 玩家角色修改
                        SYSDKPlatform.getInstance().onRoleNameUpdate("newRoleName");
                        break;
                    // This branch and the next two call the same doShowSuperStore method and
                    // differ only in the integer argument, 0, 1 or 2.
                    case R.id.btn_point_store://积分商店
                        if(!SYSDKPlatform.getInstance().isLogined()){
                            Log.e(TAG, "未登录/未上传角色信息 不能调用doShowSuperStore");
                            showMSGDialog("未登录/未上传角色信息 不能调用doShowSuperStore");
                            return;
                        }
                        SYSDKPlatform.getInstance().doShowSuperStore(0);
                        break;
                    case R.id.btn_auto_rebate://自动返利
                        if(!SYSDKPlatform.getInstance().isLogined()){
                            Log.e(TAG, "未登录/未上传角色信息 不能调用doShowSuperStore");
                            showMSGDialog("未登录/未上传角色信息 不能调用doShowSuperStore");
                            return;
                        }
                        SYSDKPlatform.getInstance().doShowSuperStore(1);
                        break;
                    case R.id.btn_oneday_exchange://一天兑换
                        if(!SYSDKPlatform.getInstance().isLogined()){
                            Log.e(TAG, "未登录/未上传角色信息 不能调用doShowSuperStore");
                            showMSGDialog("未登录/未上传角色信息 不能调用doShowSuperStore");
                            return;
                        }
                        SYSDKPlatform.getInstance().doShowSuperStore(2);
                        break;
                    default: break;
                }
            }
        };


        findViewById(R.id.btn_login).setOnClickListener(onClickListener);

        findViewById(R.id.btn_set_role_info).setOnClickListener(onClickListener);

        findViewById(R.id.btn_account_switch).setOnClickListener(onClickListener);

        findViewById(R.id.btn_pay).setOnClickListener(onClickListener);

        findViewById(R.id.btn_role_level_upgrade).setOnClickListener(onClickListener);

        findViewById(R.id.btn_role_name_update).setOnClickListener(onClickListener);

        findViewById(R.id.btn_close_account).setOnClickListener(onClickListener);

        findViewById(R.id.btn_discount_gift).setOnClickListener(onClickListener);

        findViewById(R.id.btn_point_store).setOnClickListener(onClickListener);

        findViewById(R.id.btn_auto_rebate).setOnClickListener(onClickListener);

        findViewById(R.id.btn_oneday_exchange).setOnClickListener(onClickListener);

        // Bound after all click listeners are set; it is the only view kept in a field.
        paymentAmountEditText = findViewById(R.id.et_payment_amount);

        // The listener is registered before SYSDK init is called below, so it is already in place
        // when the init outcome codes 1 and 2 are reported.
        SYSDKPlatform.getInstance().setListener(new SYSDKListener() {
            @Override
            public void onCallBack(int code, Map<String, String> result) {
                String msg = null;
                // Codes 1 to 10 each set a message, but only 3, 7, 9 and 10 also show a dialog.
                // Any other code leaves msg null, which is logged as "null".
                switch (code){
                    case 1:
                            msg = "初始化成功回调";
                        break;
                    case 2:
                            msg = "初始化失败回调";
                        break;

                    case 3:
                        msg = "登录成功回调";
                        showMSGDialog("登录成功回调");
                        break;
                    case 4:
                        msg = "登录失败回调";
                        break;

                    case 5:
                        msg = "账号注销成功回调";
                        break;
                    case 6:
                        msg = "帐号切换失败回调";
                        break;

                    case 7:
                        msg = "支付成功回调";
                        showMSGDialog("支付成功回调");
                        break;
                    case 8:
                        msg = "支付失败回调";
                        break;

                    case 9:
                        msg = "第三方平台退出，请直接退出游戏";
                        showMSGDialog("第三方平台退出，请直接退出游戏");
                        break;
                    case 10:
                        msg = "游戏自己退出，请调起自己的退出框";
                        showMSGDialog("游戏自己退出，请调起自己的退出框");
                        break;
                }
                // A null result map is logged as null rather than dereferenced.
                Log.d(TAG, "msg:" + msg + "\t result:"+ (result != null? result.toString() : null));
            }
        });


        Map<String,String> params = new HashMap<String, String>();
        params.put("name", "Demo");//游戏名字
        params.put("shortName", "demo");//游戏简称
        params.put("direction", "1");//屏幕方向
        // Debug mode is switched on before init, so it is set for the whole init call. The params
        // carry the game name, short name and screen direction "1".
        SYSDK.getInstance().setDebug(true);
        SYSDK.getInstance().init(this, params);
    }

    /**
     * Each lifecycle and system override from here runs the Activity's own handling first and then
     * passes the same event and arguments on to SPluginWrapper.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SPluginWrapper.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SPluginWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SPluginWrapper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SPluginWrapper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SPluginWrapper.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPluginWrapper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SPluginWrapper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SPluginWrapper.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SPluginWrapper.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SPluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: returning true marks it handled, so super.onKeyDown does
        // not run for it. All other keys keep their default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SYSDKPlatform.getInstance().doExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds and shows a cancelable alert with the given message. Its single positive button only
     * dismisses the dialog, and nothing else happens on close.
     */
    private void showMSGDialog(String msg){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setCancelable(true);

        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });



        dialog.show();
    }
}
