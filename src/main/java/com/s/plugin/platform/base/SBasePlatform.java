/*
 * Base class for channel platform plugins. init calls the channel's initSDK; the channel reports
 * init, login, switch, pay and exit outcomes through the protected do... methods, each of which
 * passes a fixed result code and optional map to SYSDKPlatform. Login and payment both go through
 * the SDK server first: doLoginVerify turns the server reply into the current user, and doPay
 * creates an order whose id is handed to the channel's doPay(SPayOrder). Role info and the user
 * map are kept here for later requests and for the web pages.
 */
package com.s.plugin.platform.base;

import android.app.Activity;
import android.content.Intent;

import com.s.core.activity.SWebActivity;
import com.s.core.common.SdkConfig;
import com.s.core.crypto.HttpCallback;
import com.s.core.crypto.RequestSender;
import com.s.core.model.ParsedResponse;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.plugin.platform.entity.SErrorPlatform;
import com.s.plugin.platform.entity.SPayInfo;
import com.s.plugin.platform.entity.SPayOrder;
import com.s.plugin.platform.entity.SRoleInfo;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与渠道无关的平台基类：登录校验、下单、角色信息和结果回调
 */
public abstract class SBasePlatform extends PlatformPlugin {

    protected boolean isDidCallInitSDK;
    /**
     * Set by doInitSDKSuccess.
     */
    protected boolean isInitSucceed;
    protected boolean isDidCallLogin;

    /**
     * Replaced on each payment request before the order call is sent.
     */
    protected SPayInfo payInfo;
    /** 角色信息，未上传前为空对象 */
    protected SRoleInfo roleInfo = new SRoleInfo();

    /** 校验通过的用户，登录前为 null */
    private Map<String, String> user;

    /** 初始化渠道 SDK */
    protected abstract void initSDK();

    /** 渠道标识 */
    public abstract String getPlatformKey();

    /** 用服务器订单拉起渠道支付 */
    protected abstract void doPay(SPayOrder order);

    /** 渠道防沉迷查询 */
    protected abstract void doPlatformAntiAddiction();

    @Override
    protected void init(Activity activity) {
        super.init(activity);
        // The base init runs first so getActivity is available when the channel SDK starts.
        initSDK();
    }

    @Override
    public String getPlatformName() {
        return getPlatformKey();
    }

    @Override
    public Map<String, String> getPlatformInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("platform", getPlatformKey());
        info.put("platform_version", getPlatformSDKVersion());
        return info;
    }

    @Override
    public Map<String, String> getUser() {
        return user;
    }

    @Override
    public boolean hasPlatformUserCenter() {
        return false;
    }

    /**
     * meta-data 中的渠道参数 (app_id, login_key, pay_key)
     */
    protected JSONObject getPlatformSDKParams() throws JSONException {
        // With no configured value SdkConfig supplies "{}", giving an empty object; non-JSON text
        // throws JSONException to the caller.
        return new JSONObject(SdkConfig.getInstance().getPlatformSDKParams());
    }

    /**
     * 渠道登录成功后到 SDK 服务器校验
     */
    protected void doLoginVerify(Map<String, String> params) {
        // On success the user map is replaced and code 3 sent with it; any failure sends code 4
        // and leaves the previous user unchanged.
        RequestSender.sendApiRequest(getActivity(), 2, "login", params, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ParsedResponse resp = new ParsedResponse(response);
                // A reply with code 0 but no data object still counts as a login failure.
                if (resp.success && resp.data != null) {
                    user = toMap(resp.data);
                    callback(3, user);
                } else {
                    doLoginFailure(SErrorPlatform.getLoginFailure());
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                doLoginFailure(SErrorPlatform.getLoginFailure());
            }
        });
    }

    @Override
    public void doPay(Map<String, String> info) {
        super.doPay(info);
        payInfo = new SPayInfo(info);
        RequestSender.sendApiRequest(getActivity(), 2, "order", info, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ParsedResponse resp = new ParsedResponse(response);
                if (resp.success && resp.data != null) {
                    // The SPayOrder argument selects the abstract channel doPay; a missing
                    // order_id gives an empty id.
                    doPay(new SPayOrder(resp.data.optString("order_id")));
                } else {
                    doPayFailure(SErrorPlatform.getPayFailure());
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                doPayFailure(SErrorPlatform.getPayFailure());
            }
        });
    }

    @Override
    public void setRoleInfo(Map<String, String> params) {
        super.setRoleInfo(params);
        // SRoleInfo parses roleLevel, so params must contain it as decimal text or
        // NumberFormatException is thrown.
        roleInfo = new SRoleInfo(params);
    }

    @Override
    public void onRoleLevelUpgrade(int newLevel) {
        super.onRoleLevelUpgrade(newLevel);
        // Only the local copy is updated; a later setRoleInfo replaces it entirely.
        roleInfo.roleLevel = newLevel;
    }

    @Override
    public void onRoleNameUpdate(String newName) {
        super.onRoleNameUpdate(newName);
        roleInfo.roleName = newName;
    }

    @Override
    public void doAntiAddictionQuery() {
        super.doAntiAddictionQuery();
        doPlatformAntiAddiction();
    }

    @Override
    public void doShowCloseAccount() {
        super.doShowCloseAccount();
        // Account closing always uses page type 0.
        showWebPage("closeaccount", 0);
    }

    @Override
    public void doShowDiscountGift(int isVisibility) {
        super.doShowDiscountGift(isVisibility);
        showWebPage("discountgift", isVisibility);
    }

    @Override
    public void doShowSuperStore(int isVisibility) {
        super.doShowSuperStore(isVisibility);
        showWebPage("superstore", isVisibility);
    }

    /**
     * 打开 SDK 服务器页面，不带导航栏，页面可通过 JS 桥回调
     */
    private void showWebPage(String page, int type) {
        // For apiURL "A/", appId "100", page "superstore", platform "p", uid "7" and type 1 this
        // gives "A/100/superstore/p?uid=7&type=1"; no separator is inserted after apiURL, and uid
        // is empty before login.
        String url = SdkConfig.getInstance().getApiURL() + SdkConfig.getInstance().getAppConfig().appId + "/" + page
                + "/" + getPlatformName() + "?uid=" + (user == null ? "" : user.get("uid")) + "&type=" + type;
        Intent intent = new Intent(getActivity(), SWebActivity.class);
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
    }

    protected void doInitSDKSuccess() {
        isInitSucceed = true;
        callback(1, null);
    }

    protected void doInitSDKFailure(Map<String, String> result) {
        callback(2, result);
    }

    protected void doLoginFailure(Map<String, String> result) {
        callback(4, result);
    }

    protected void doAccountSwitchLogoutSuccess() {
        // The user is cleared before code 5 is reported, so getUser returns null inside that
        // callback.
        user = null;
        callback(5, null);
    }

    protected void doAccountSwitchFailure(Map<String, String> result) {
        callback(6, result);
    }

    protected void doPaySuccess() {
        callback(7, null);
    }

    protected void doPayFailure(Map<String, String> result) {
        callback(8, result);
    }

    protected void doGameExit() {
        callback(10, null);
    }

    protected void doAntiAddictionQuerySuccess(int status) {
        Map<String, String> result = new HashMap<>();
        // The status is passed as decimal text under the key "status" with code 11.
        result.put("status", String.valueOf(status));
        callback(11, result);
    }

    private void callback(int code, Map<String, String> result) {
        // Every outcome in this class is delivered through this one call.
        SYSDKPlatform.getInstance()._callback(code, result);
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString converts every value to text, so numbers become decimal strings and nested
            // objects or arrays become their JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
