/*
 * Keeps one process-wide, ordered list of SPlugin instances. The list is filled by reflection from
 * a fixed set of class names or from classes the caller passes, and each Activity callback goes to
 * every plugin in insertion order. Every add path goes through add(SPlugin), which refuses a
 * second plugin with the same class name, so a class appears at most once. Plugins added after
 * init keep a null Activity until init runs again, and unLoadAllPlugins does not call release.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件管理类
 */
public final class SPluginManager {

    /**
     * These classes are loaded with Class.forName at run time, so they need not be present;
     * loadAllPlugins skips any that are absent.
     */
    private static final String CLASS_NAME_PLATFORM = "com.s.plugin.platform.SPlatformWrapper";
    private static final String CLASS_NAME_SHARE = "com.s.plugin.share.SShareWrapper";

    /**
     * Array order sets load order and so the order in which callbacks reach the platform and share
     * plugins.
     */
    private final String[] PLUGINS = {
            CLASS_NAME_PLATFORM,    // 平台插件
            CLASS_NAME_SHARE,       // 分享插件
    };

    private List<SPlugin> plugins;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SPluginManager sInstance = null;

    public static SPluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new SPluginManager();
        }
        return sInstance;
    }

    private SPluginManager() {
        plugins = new ArrayList<>();
    }

    /**
     * 添加插件
     */
    public boolean add(SPlugin plugin) {
        // Short-circuits: plugins.add runs only for a non-null plugin whose class name is not yet
        // registered, so a duplicate returns false and leaves the list unchanged.
        return plugin != null && getPlugin(plugin.getClass()) == null && plugins.add(plugin);
    }

    /**
     * 添加插件
     */
    public boolean add(Class<?> cls) {
        if (cls == null || getPlugin(cls) != null) {
            return false;
        }
        try {
            // newInstance needs an accessible no-argument constructor. A constructor failure, an
            // inaccessible constructor, or a class that is not an SPlugin (ClassCastException) is
            // caught, printed and reported as false.
            return add((SPlugin) cls.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 添加插件
     */
    public void add(List<Class<?>> classes) {
        // Classes already registered or repeated in the list are skipped. add(Class) swallows
        // failures for single classes, so nothing reports which classes were added.
        for (Class<?> cls : classes) {
            if (getPlugin(cls) != null) {
                continue;
            }
            add(cls);
        }
    }

    /**
     * 通过类名获取插件
     */
    public SPlugin getPlugin(Class<?> cls) {
        for (SPlugin plugin : plugins) {
            // Matches by fully qualified name rather than Class identity, so the same class loaded
            // by another class loader still counts as a match.
            if (plugin.getClass().getName().equals(cls.getName())) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * 通过类名获取插件
     */
    public SPlugin getPlugin(String className) {
        for (SPlugin plugin : plugins) {
            if (plugin.getClass().getName().equals(className)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * 通过父类获取插件
     */
    public SPlugin getPluginByClass(Class<?> cls) {
        for (SPlugin plugin : plugins) {
            // Returns the first plugin in insertion order whose class is cls or a subtype of it,
            // e.g. SPlugin.class matches the first plugin added.
            if (cls.isAssignableFrom(plugin.getClass())) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * 通过标签取得插件
     */
    public SPlugin getPluginByTag(int tag) {
        for (SPlugin plugin : plugins) {
            // If several plugins share a tag, only the one added first is returned.
            if (tag == plugin.getTag()) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * 初始化已添加的插件
     */
    public void init(Activity activity) {
        // Only plugins already in the list are initialised, and calling this again re-inits all of
        // them with the new Activity.
        for (SPlugin plugin : plugins) {
            plugin.init(activity);
        }
    }

    /**
     * 加载所有的插件
     */
    public void loadAllPlugins() {
        for (String plugin : PLUGINS) {
            // Skips classes already registered, so a second call adds nothing new.
            if (getPlugin(plugin) != null) {
                continue;
            }
            try {
                // A ClassNotFoundException leaves that plugin out silently, so each listed plugin
                // is optional at run time.
                Class<?> pluginCls = Class.forName(plugin);
                add(pluginCls);
            } catch (ClassNotFoundException e) {
            }
        }
    }

    /**
     * 卸载所有的插件
     */
    public void unLoadAllPlugins() {
        // Drops the plugins without calling their release; call release first if they need
        // cleanup.
        plugins.clear();
    }

    /**
     * 分发回调 ActivityOnStart
     */
    public void onStart() {
        // This and each dispatch method below walk the list in insertion order; an exception from
        // one plugin stops the plugins after it from being called.
        for (SPlugin plugin : plugins) {
            plugin.onStart();
        }
    }

    /**
     * 分发回调 ActivityOnPause
     */
    public void onPause() {
        for (SPlugin plugin : plugins) {
            plugin.onPause();
        }
    }

    /**
     * 分发回调 ActivityOnResume
     */
    public void onResume() {
        for (SPlugin plugin : plugins) {
            plugin.onResume();
        }
    }

    /**
     * 分发回调 ActivityOnStop
     */
    public void onStop() {
        for (SPlugin plugin : plugins) {
            plugin.onStop();
        }
    }

    /**
     * 分发回调 ActivityOnDestroy
     */
    public void onDestroy() {
        for (SPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }

    /**
     * 分发回调 ActivityOnRestart
     */
    public void onRestart() {
        for (SPlugin plugin : plugins) {
            plugin.onRestart();
        }
    }

    /**
     * 分发回调 ActivityOnNewIntent
     */
    public void onNewIntent(Intent intent) {
        for (SPlugin plugin : plugins) {
            plugin.onNewIntent(intent);
        }
    }

    /**
     * 分发回调 ActivityOnActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SPlugin plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 分发回调 ActivityOnConfigurationChanged
     */
    public void onConfigurationChanged(Configuration newConfig) {
        for (SPlugin plugin : plugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 分发回调 ActivityOnWindowFocusChanged
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        for (SPlugin plugin : plugins) {
            plugin.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 分发回调 ActivityOnSaveInstanceState
     */
    public void onSaveInstanceState(Bundle outState) {
        for (SPlugin plugin : plugins) {
            plugin.onSaveInstanceState(outState);
        }
    }

    /**
     * 分发回调 ActivityOnRestoreInstanceState
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SPlugin plugin : plugins) {
            plugin.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * 分发回调 ActivityOnBackPressed
     */
    public void onBackPressed() {
        for (SPlugin plugin : plugins) {
            plugin.onBackPressed();
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        for (SPlugin plugin : plugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 释放所有插件
     */
    public void release() {
        // Leaves every plugin in the list; unLoadAllPlugins is what removes them.
        for (SPlugin plugin : plugins) {
            plugin.release();
        }
    }
}
