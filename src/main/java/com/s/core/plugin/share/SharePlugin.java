/*
 * Abstract base for share plugins, with three doShare overloads (no target, one social target,
 * several targets) whose defaults only log their arguments through SLog. getTag always reports
 * PLUGIN_SHARE.
 */
package com.s.core.plugin.share;

import com.s.core.common.SLog;
import com.s.core.plugin.SPlugin;

import java.util.Map;

/**
 * @Description Share Plugin
 */
public abstract class SharePlugin extends SPlugin {
	
	/**
	 * params.toString() is called directly, so a null map throws in each of these default bodies.
	 */
	public void doShare(Map<String, Object> params) {
		SLog.i(getClass().getName() + "->doShare contents:" + params.toString());
	}
	
	
	public void doShare(Map<String, Object> params, int social) {
		SLog.i(getClass().getName() + "->doShare contents:" + params.toString() + "\ttoSocial:" + social);
	}
	
	
	public void doShare(Map<String, Object> params, int[] socials) {
		SLog.i(getClass().getName() + "->doShare contents:" + params.toString() + "\ttoSocials:" + socials.toString());
	}
	
	
	/**
     * @return int
     */
    @Override
    public int getTag() {
    	// Tag 1 marks share plugins for SPluginManager.getPluginByTag.
    	return PLUGIN_SHARE;
    }
    
    
}
