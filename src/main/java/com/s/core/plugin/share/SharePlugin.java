package com.s.core.plugin.share;

import com.s.core.util.Logger;
import com.s.core.plugin.BasePlugin;

import java.util.Map;

/**
 * @Description Share Plugin
 */
public abstract class SharePlugin extends BasePlugin {
	
	/**
	 * Default implementations only log; params must be non-null in all three overloads.
	 */
	public void doShare(Map<String, Object> params) {
		Logger.i(getClass().getName() + "->doShare contents:" + params.toString());
	}
	
	
	public void doShare(Map<String, Object> params, int social) {
		Logger.i(getClass().getName() + "->doShare contents:" + params.toString() + "\ttoSocial:" + social);
	}
	
	
	public void doShare(Map<String, Object> params, int[] socials) {
		// Logs the array's identity string, not its elements.
		Logger.i(getClass().getName() + "->doShare contents:" + params.toString() + "\ttoSocials:" + socials.toString());
	}
	
	
	/**
     * @return int
     */
    @Override
    public int getTag() {
    	// Tag 1 marks share plugins for PluginManager.findByTag.
    	return 1;
    }
    
    
}
