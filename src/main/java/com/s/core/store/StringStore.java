/*
 * Keeps an ordered list of strings as one JSON array text under the key "items" in a named
 * SharedPreferences file. Every operation reads the whole list, changes it, and writes it back, so
 * the list survives restarts.
 */
package com.s.core.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.s.core.common.SLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存在 SharedPreferences 中的字符串列表，重启后仍在
 */
class StringStore {

    private final SharedPreferences prefs;

    StringStore(Context context, String name) {
        // Using the application context means any Context passed in, including an Activity, opens
        // the same file.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    void addString(String value) {
        List<String> values = strings();
        // Duplicates are kept; adding the same text twice stores two entries.
        values.add(value);
        save(values);
    }

    void removeString(String value) {
        List<String> values = strings();
        // List.remove drops only the first equal entry and reports whether it found one, so
        // nothing is written when the value is absent.
        if (values.remove(value)) {
            save(values);
        }
    }

    List<String> strings() {
        List<String> values = new ArrayList<>();
        try {
            // A missing key reads as "[]", so a fresh store yields an empty list.
            JSONArray array = new JSONArray(prefs.getString("items", "[]"));
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Unreadable stored data yields the entries read so far instead of throwing.
            SLog.w("存储数据无法解析: " + e.getMessage());
        }
        return values;
    }

    private void save(List<String> values) {
        // commit writes synchronously, so the change is on disk when the call returns.
        prefs.edit().putString("items", new JSONArray(values).toString()).commit();
    }
}
