/*
 * Platform module that game code calls to reach the platform plugin. getInstance returns the
 * module already registered in PluginRegistry or creates and registers one. Each action method
 * except isLogined forwards its method name to callFunction, inherited from ModuleBridge, adding a
 * parameter-typed Method from getMethod when it takes an argument. isLogined bypasses that path
 * and reads the platform plugin straight from SPluginManager.
 */
package com.sy.framework.platform;

import com.s.core.bridge.ModuleBridge;
import com.s.core.bridge.PluginRegistry;
import com.s.core.plugin.SPlugin;
import com.s.core.plugin.SPluginManager;
import com.s.core.plugin.platform.PlatformPlugin;

import java.util.Map;

/**
 * 平台模块：游戏的调用经 ModuleBridge 交给平台插件
 */
public final class SYSDKPlatform extends ModuleBridge {

    public static SYSDKPlatform getInstance() {
        // Returns whichever module was registered last, because registering another instance
        // replaces the earlier one; a new module is created and registered only when none is
        // found.
        SYSDKPlatform module = (SYSDKPlatform) PluginRegistry.getInstance().findModule(SYSDKPlatform.class);
        if (module == null) {
            module = new SYSDKPlatform();
            PluginRegistry.getInstance().register(module);
        }
        return module;
    }

    @Override
    protected int getTag() {
        return MODULE_PLATFORM;
    }

    public void doLogin() {
        callFunction("doLogin");
    }

    public boolean isLogined() {
        // False both when no platform plugin is loaded and when the plugin has no user yet, so it
        // stays false until a login completes.
        PlatformPlugin plugin = (PlatformPlugin) SPluginManager.getInstance().getPluginByTag(SPlugin.PLUGIN_PLATFORM);
        return plugin != null && plugin.getUser() != null;
    }

    public void setRoleInfo(Map<String, String> roleInfo) {
        callFunction(getMethod("setRoleInfo", Map.class), roleInfo);
    }

    public void onRoleLevelUpgrade(int newLevel) {
        callFunction(getMethod("onRoleLevelUpgrade", int.class), newLevel);
    }

    public void onRoleNameUpdate(String newName) {
        callFunction(getMethod("onRoleNameUpdate", String.class), newName);
    }

    public void doAccountSwitch() {
        callFunction("doAccountSwitch");
    }

    public void doPay(Map<String, String> payInfo) {
        callFunction(getMethod("doPay", Map.class), payInfo);
    }

    public void doExit() {
        callFunction("doExit");
    }

    public void doShowCloseAccount() {
        callFunction("doShowCloseAccount");
    }

    public void doShowDiscountGift(int isVisibility) {
        callFunction(getMethod("doShowDiscountGift", int.class), isVisibility);
    }

    public void doShowSuperStore(int isVisibility) {
        callFunction(getMethod("doShowSuperStore", int.class), isVisibility);
    }
}
