/*
 * Keeps one shared registry of plugin instances and forwards Activity events to them. Plugins
 * enter the list through register, through registerClass (reflective no-arg construction) or
 * through registerBuiltinPlugins, which tries a fixed list of class names and skips those not in
 * the build. Each finder and each forwarding method walks the list in registration order, so that
 * order decides both which match wins and which plugin hears an event first. attachActivity
 * initializes only the plugins present when it is called, so registration must come before it.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description Plugin Manager
 */
public final class PluginManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PluginManager instance = null;
    

    /**
     * Tried in array order by registerBuiltinPlugins; a name with no class in the build is passed
     * over without error.
     */
    private final String[] pluginClassNames = new String[]{
       "com.s.plugin.platform.SPlatformWrapper",
       "com.s.plugin.share.SShareWrapper",
    };
    
    
    /**
     * Holds at most one plugin per concrete class name, because both register paths check
     * findByClass first.
     */
    private List<BasePlugin> plugins = new ArrayList<BasePlugin>();
    
    
    private PluginManager() {}
    
    
    /**
     * @return PluginManager
     */
    public static PluginManager getInstance() {
    	if (null == instance) {
    		instance = new PluginManager();
    	}
    	return instance;
    }
    
    
    /**
     * Registers the plugin unless one of the same class is already registered.
     */
    public boolean register(BasePlugin plugin) {
    	if (null != plugin) {
    		// Duplicates are detected by class name, so a second instance of the same class
    		// returns false and the first instance stays registered.
    		BasePlugin p = findByClass(plugin.getClass());
    		if (null == p) {
    			return plugins.add(plugin);
    		}
    	}
    	return false;
    }
    
    
    /**
     * Instantiates and registers the given plugin class.
     */
    public boolean registerClass(Class<?> clazz) {
    	if (null != clazz) {
    		// Checking before construction means no throwaway instance is built for a class that
    		// is already registered.
    		BasePlugin plugin = findByClass(clazz);
    		if (null == plugin) {
    			try {
					// Needs an accessible no-arg constructor; a failure here, or a class that is
					// not a BasePlugin, is caught below and the method returns false.
					plugin = (BasePlugin)clazz.newInstance();
					return register(plugin);
				} 
    			catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    	return false;
    }
    
    
    /**
     * Matches the exact runtime class by name, so a subclass of clazz is not found here;
     * findByType covers that case.
     */
    public BasePlugin findByClass(Class<?> clazz) {
    	for (BasePlugin p : plugins) {
			if (p.getClass().getName().equals(clazz.getName())) {
				return p;
			}
		}
    	return null;
    }
    
    
    public BasePlugin findByClassName(String className) {
    	for (BasePlugin p : plugins) {
			if (p.getClass().getName().equals(className)) {
				return p;
			}
		}
    	return null;
    }
    
    
    /**
     * Returns the first plugin whose class is clazz or a subtype of it, so with several matches
     * the earliest registered one wins.
     */
    public BasePlugin findByType(Class<?> clazz) {
    	for (BasePlugin p : plugins) {
			if (clazz.isAssignableFrom(p.getClass())) {
				return p;
			}
		}
    	return null;
    }
    
    
    /**
     * Several plugins may share a tag; only the earliest registered one is returned.
     */
    public BasePlugin findByTag(int tag) {
    	for (BasePlugin p : plugins) {
			if (tag == p.getTag()) {
				return p;
			}
		}
    	return null;
    }
    
    
    /**
     * Plugins registered after this call are never passed to init by it.
     */
    public void attachActivity(Activity activity) {
    	for (BasePlugin bPlugin : plugins) {
			bPlugin.init(activity);
		}
    }
    
    
    /**
     * Below is the built-in plugin registration method
     */
    public void registerBuiltinPlugins() {
    	Class<?> clazz = null;
    	for(String n : pluginClassNames) {
    		// Names already registered are skipped before any class lookup is done.
    		if (null == findByClassName(n)) {
	        	try {
					clazz = Class.forName(n);
					// A construction failure makes registerClass return false, and that result is
					// ignored here.
					registerClass(clazz);
				}
	        	catch (ClassNotFoundException e) {
	        		/** Plugins missing from the build are skipped */
				}
    		}
        }
    }
    
    
    /**
     * Each forwarding method below calls plugins in registration order; an exception from one
     * plugin stops the loop and the later plugins are not called.
     */
    public void onStart() {
    	for (BasePlugin bPlugin : plugins)
    		bPlugin.onStart();
    }
    
    
    public void onPause() {
    	for (BasePlugin bPlugin : plugins)
    		bPlugin.onPause();
    }
    
    
    public void onResume() {
    	for (BasePlugin bPlugin : plugins)
    		bPlugin.onResume();
    }

    
    public void onStop() {
    	for (BasePlugin bPlugin : plugins)
    		bPlugin.onStop();
    }

    
    public void onDestroy() {
    	for (BasePlugin bPlugin : plugins)
    		bPlugin.onDestroy();
    }
	
    
	public void onRestart() {
		for (BasePlugin bPlugin : plugins)
			bPlugin.onRestart();
	}

	
	public void onNewIntent(Intent intent) {
		for (BasePlugin bPlugin : plugins)
			bPlugin.onNewIntent(intent);
	}

	
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 for (BasePlugin bPlugin : plugins)
			    bPlugin.onActivityResult(requestCode, resultCode, data);
		}

	 
	 public void onConfigurationChanged(Configuration newConfig) {
		 for (BasePlugin bPlugin : plugins)
			    bPlugin.onConfigurationChanged(newConfig);
		}

	 
	 public void onWindowFocusChanged(boolean hasFocus) {
		 for (BasePlugin bPlugin : plugins)
			    bPlugin.onWindowFocusChanged(hasFocus);
		}

	 
	 public void onSaveInstanceState(Bundle outState) {
		 for (BasePlugin bPlugin : plugins)
			    bPlugin.onSaveInstanceState(outState);
		}


	 public void onBackPressed() {
		 for (BasePlugin bPlugin : plugins)
			    bPlugin.onBackPressed();
		}
	 
	 
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		 for (BasePlugin bPlugin : plugins)
		    bPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	 
	public void release() {
		for (BasePlugin bPlugin : plugins)
		    bPlugin.release();
    }
}
