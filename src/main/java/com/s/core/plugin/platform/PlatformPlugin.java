/*
 * Abstract base for platform plugins. Subclasses must supply the platform name, SDK version, an
 * info map, the current user map and whether a user center exists. Every action method has a
 * default body that only writes the concrete class name, the action and its arguments to SLog, so
 * real behaviour comes only from subclass overrides. getTag always reports PLUGIN_PLATFORM.
 */
package com.s.core.plugin.platform;

import com.s.core.common.SLog;
import com.s.core.plugin.SPlugin;

import java.util.Map;

/**
 * @Description Platform Plugin
 */
public abstract class PlatformPlugin extends SPlugin {
	
    /** Plugin Name*/
	public abstract String getPlatformName();
	/** Plugin SDK Version*/
	public abstract String getPlatformSDKVersion();
	/** Plugin Information*/
	public abstract Map<String, String> getPlatformInfo();

	/** User */
	public abstract Map<String, String> getUser();
	/** User Center Ability*/
	public abstract boolean hasPlatformUserCenter();
	
	public void doLogin() {
		SLog.i(getClass().getName() + "->doLogin");	
	}
	
	public void doAccountSwitch() {
		SLog.i(getClass().getName() + "->doAccountSwitch");
	}
	
	public void onRoleLevelUpgrade(int newLevel) {
		SLog.i(getClass().getName() + "->onRoleLevelUpgrade newLevel:" + newLevel);
	}
	
	public void onRoleNameUpdate(String newName) {
		SLog.i(getClass().getName() + "->onRoleNameUpdate newName:" + newName);
	}
	
	/**
	 * info.toString() is called directly, so a null map throws NullPointerException in this
	 * default body.
	 */
	public void doPay(Map<String, String> info) {
		SLog.i(getClass().getName() + "->doPay info:" + info.toString());
	}
	
	public void doExit() {
		SLog.i(getClass().getName() + "->doExit");
	}
	
	public void doAntiAddictionQuery() {
		SLog.i(getClass().getName() + "->doAntiAddictionQuery");
	}
	
	public void doEnterPlatform() {
		SLog.i(getClass().getName() + "->doEnterPlatform");
	}
	
	public void doShowCloseAccount() {
		SLog.i(getClass().getName() + "->doShowCloseAccount");
	}
	
	/**
	 * The int flag is logged unchanged; this default gives no meaning to its values.
	 */
	public void doShowDiscountGift(int isVisibility) {
		SLog.i(getClass().getName() + "->doShowDiscountGift:" + isVisibility);
	}
	
	public void doShowSuperStore(int isVisibility) {
		SLog.i(getClass().getName() + "->doShowSuperStore:" + isVisibility);
	}
	
	/**
	 * Like doPay, a null params map throws here.
	 */
	public void setRoleInfo(Map<String, String> params) {
		SLog.i(getClass().getName() + "->setRoleInfo info:" + params.toString());
	}
	
	public void setHoverButtonLocation(int loc) {
		SLog.i(getClass().getName() + "->setHoverButtonLocation location:" + loc);
	}
	
	/**
	 * Takes a boxed Boolean, so a null argument is accepted and logged as "null".
	 */
	public void setHoverButtonHidden(Boolean isHidden) {
		SLog.i(getClass().getName() + "->setHoverButtonHidden isHidden:" + isHidden);
	}
	
	/**
	 * @return int
	 */
	@Override
	public int getTag() {
    	// Tag 0 marks platform plugins for SPluginManager.getPluginByTag.
    	return PLUGIN_PLATFORM;
    }
}
