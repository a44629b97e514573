/*
 * Persists network events as JSON text in a StringStore so events not yet reported survive a
 * restart. Each EventData becomes {"url":..,"time":..}; all rebuilds the events, and remove
 * deletes the entry whose text matches.
 */
package com.s.core.store;

import android.content.Context;

import com.s.core.common.SLog;
import com.s.core.model.EventData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 尚未上报成功的网络事件，初始化时重新上报
 */
public final class EventStore extends StringStore {

    /**
     * 数据都在 SharedPreferences 中，每次按传入的 Context 取得
     */
    public static EventStore getInstance(Context context) {
        // Each call builds a new wrapper; state is shared only through the preferences file.
        return new EventStore(context);
    }

    private EventStore(Context context) {
        super(context, "s_event_store");
    }

    public void add(EventData event) {
        addString(toJson(event));
    }

    public void remove(EventData event) {
        // Matching is by JSON text, so an event rebuilt by all with the same url and time
        // serializes to the stored text and removes it.
        removeString(toJson(event));
    }

    public List<EventData> all() {
        List<EventData> events = new ArrayList<>();
        for (String value : strings()) {
            try {
                JSONObject json = new JSONObject(value);
                events.add(new EventData(json.getString("url"), json.getLong("time")));
            } catch (JSONException e) {
                // An unparsable entry is only skipped here; it stays in storage.
                SLog.w("跳过无法解析的事件: " + value);
            }
        }
        return events;
    }

    private static String toJson(EventData event) {
        try {
            return new JSONObject().put("url", event.url).put("time", event.time).toString();
        } catch (JSONException e) {
            // Putting a String and a long does not normally throw, so this is treated as an
            // internal error.
            throw new IllegalStateException(e);
        }
    }
}
