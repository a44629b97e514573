/*
 * SDK entry point holding the application context. init loads configuration, retries cached
 * requests, loads plugins, resends stored network events and Lua errors, then initializes the
 * plugins with the Activity; reportNetworkData stores an event and reports it.
 */
package com.sy.framework;

import android.app.Activity;
import android.content.Context;

import com.s.core.analytics.Analytics;
import com.s.core.common.SdkConfig;
import com.s.core.crypto.RequestCache;
import com.s.core.model.EventData;
import com.s.core.plugin.SPluginManager;
import com.s.core.store.EventStore;
import com.s.core.store.LuaErrorStore;

import java.util.Map;

/**
 * SDK 入口
 */
public final class SYSDK {

    private static SYSDK sInstance;

    private Context context;

    public static SYSDK getInstance() {
        if (sInstance == null) {
            sInstance = new SYSDK();
        }
        return sInstance;
    }

    private SYSDK() {
    }

    public void setDebug(boolean debug) {
        SdkConfig.getInstance().setDebug(debug);
    }

    /**
     * 读取配置，重发缓存的请求和未上报的数据，加载插件并交给它们 Activity
     */
    public void init(Activity activity, Map<String, String> params) {
        // The application context is kept so later reports do not hold the Activity.
        context = activity.getApplicationContext();
        // Configuration is read before anything that depends on it.
        SdkConfig.getInstance().init(activity, params);
        RequestCache.getInstance().init(activity);
        RequestCache.getInstance().retryAll();
        // 上报需要平台插件，先加载插件
        SPluginManager.getInstance().loadAllPlugins();
        for (EventData eventData : EventStore.getInstance(activity).all()) {
            Analytics.reportNetworkEvent(context, eventData);
        }
        for (String data : LuaErrorStore.getInstance(activity).all()) {
            Analytics.reportLuaError(context, data);
        }
        // Plugins get the Activity only after the stored data has been replayed.
        SPluginManager.getInstance().init(activity);
    }

    /**
     * 记录并上报切换后的接口地址
     */
    public void reportNetworkData(String url) {
        // reportNetworkData needs init first, since the stored context is otherwise null.
        EventData eventData = new EventData(url);
        // The event is stored before reporting so it remains for the replay in init.
        EventStore.getInstance(context).add(eventData);
        Analytics.reportNetworkEvent(context, eventData);
    }
}
