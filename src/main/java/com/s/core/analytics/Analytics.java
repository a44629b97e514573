/*
 * Sends analytics and client events to a server through RequestSender with request type 2, and
 * reads each reply through ParsedResponse. submitAnalytics is the basic send with an optional
 * callback, and postAnalytics defers it onto the main thread. The two report methods send event
 * and Lua-error records and reconcile them with their stores: a record is removed once any reply
 * arrives, and a Lua error is added to its store when the request fails.
 */
package com.s.core.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.s.core.common.Logger;
import com.s.core.model.ParsedResponse;
import com.s.core.model.EventData;
import com.s.core.crypto.HttpCallback;
import com.s.core.crypto.RequestSender;
import com.s.core.store.EventStore;
import com.s.core.store.LuaErrorStore;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>数据上报</p>
 * 
 */
public final class Analytics {
    
    /**
     * <p>提交数据</p>
     */
    public static void submitAnalytics(final Context context, final String eventName , Map<String, String> map, final Callback callback) {
        // The callback fires only on a parsed success; server-side errors and transport failures
        // are only logged, so callers get no signal for them.
        RequestSender.sendApiRequest(context, 2, eventName, map, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ParsedResponse parsedResponse = new ParsedResponse(response);
                if (parsedResponse.success) {
                    Logger.info("Analytics " + eventName + " 提交成功");
                    
                    if(callback != null) {
                        callback.onSuccess(parsedResponse);
                    }
                } else {
                    Logger.error("Analytics " + eventName + " 提交失败，error is " + parsedResponse.error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Logger.error("Analytics " + eventName + " 提交失败，error is " + error);
            }
        });
    }
    
    /**
     * <p>提交数据</p>
     */
    public static void postAnalytics(final Context context, final String eventName, final Map<String, String> map) {
        try {
            // Posting to the main looper makes the send start on the main thread whatever thread
            // the caller is on; the callback is always null here.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    submitAnalytics(context, eventName, map, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * <p>上报网络事件</p>
     */
    public static void reportNetworkEvent(final Context context, final EventData eventData) {
        if(eventData == null) {
            return;
        }
        
        // "event_name" is put after toMap, so it overrides any entry with that key.
        Map<String, String> map = eventData.toMap();
        map.put("event_name", "network");
        
        RequestSender.sendApiRequest(context, 2, "clientevent", map, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ParsedResponse parsedResponse = new ParsedResponse(response);
                if (parsedResponse.success) {
                    Logger.info("reportData " + "clientevent" + " 提交成功");
                } else {
                    Logger.error("reportData " + "clientevent" + " 提交失败，error is " + parsedResponse.error);
                }
                
                // The record is removed even when the server rejects it; only a transport failure
                // leaves it in EventStore.
                EventStore.getInstance(context).remove(eventData);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // Nothing is removed on failure, so an entry already in EventStore stays there.
                Logger.error("reportData " + "clientevent" + " 提交失败，error is " + error);
            }
        });
    }
    
    /**
     * <p>上报LUA异常事件</p>
     */
    public static void reportLuaError(final Context context, final String data) {
        // Null or empty data is skipped and nothing is sent or stored.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        
        Map<String, String> map = new HashMap<>();
        map.put("event_name", "gameLuaError");
        map.put("lua_err_data", data);
        
        RequestSender.sendApiRequest(context, 2, "clientevent2", map, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                ParsedResponse parsedResponse = new ParsedResponse(response);
                if (parsedResponse.success) {
                    Logger.info("reportData " + "clientevent2" + " 提交成功");
                } else {
                    Logger.error("reportData " + "clientevent2" + " 提交失败，error is " + parsedResponse.error);
                }
                
                // As with network events, removal follows any reply, whether or not it parsed as a
                // success.
                LuaErrorStore.getInstance(context).remove(data);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // After logging, the data is added to LuaErrorStore, the reverse of the removal
                // done when a reply arrives.
                Logger.error("reportData " + "clientevent2" + " 提交失败，error is " + error);
                
                // 提交失败时离线记录lua异常数据
                LuaErrorStore.getInstance(context).add(data);
            }
        });
    }
}
