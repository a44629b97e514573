package com.s.core.plugin.platform;

import com.s.core.util.Logger;
import com.s.core.plugin.BasePlugin;

import java.util.Map;

/**
 * @Description Platform Plugin
 */
public abstract class PlatformPlugin extends BasePlugin {
	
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
	
	/**
	 * Every operation below only logs its call; a concrete platform plugin overrides the ones it
	 * supports.
	 */
	public void doLogin() {
		Logger.i(getClass().getName() + "->doLogin");	
	}
	
	public void doAccountSwitch() {
		Logger.i(getClass().getName() + "->doAccountSwitch");
	}
	
	public void onRoleLevelUpgrade(int newLevel) {
		Logger.i(getClass().getName() + "->onRoleLevelUpgrade newLevel:" + newLevel);
	}
	
	public void onRoleNameUpdate(String newName) {
		Logger.i(getClass().getName() + "->onRoleNameUpdate newName:" + newName);
	}
	
	/**
	 * info must not be null, because toString is called on it.
	 */
	public void doPay(Map<String, String> info) {
		Logger.i(getClass().getName() + "->doPay info:" + info.toString());
	}
	
	public void doExit() {
		Logger.i(getClass().getName() + "->doExit");
	}
	
	public void doAntiAddictionQuery() {
		Logger.i(getClass().getName() + "->doAntiAddictionQuery");
	}
	
	public void doEnterPlatform() {
		Logger.i(getClass().getName() + "->doEnterPlatform");
	}
	
	public void doShowCloseAccount() {
		Logger.i(getClass().getName() + "->doShowCloseAccount");
	}
	
	public void doShowDiscountGift(int isVisibility) {
		Logger.i(getClass().getName() + "->doShowDiscountGift:" + isVisibility);
	}
	
	public void doShowSuperStore(int isVisibility) {
		Logger.i(getClass().getName() + "->doShowSuperStore:" + isVisibility);
	}
	
	/**
	 * params must not be null, because toString is called on it.
	 */
	public void setRoleInfo(Map<String, String> params) {
		Logger.i(getClass().getName() + "->setRoleInfo info:" + params.toString());
	}
	
	public void setHoverButtonLocation(int loc) {
		Logger.i(getClass().getName() + "->setHoverButtonLocation location:" + loc);
	}
	
	public void setHoverButtonHidden(Boolean isHidden) {
		Logger.i(getClass().getName() + "->setHoverButtonHidden isHidden:" + isHidden);
	}
	
	/**
	 * @return int
	 */
	@Override
	public int getTag() {
    	// Tag 0 marks platform plugins for PluginManager.findByTag.
    	return 0;
    }
}
