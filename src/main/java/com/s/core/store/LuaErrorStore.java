/*
 * Persists Lua error texts in a StringStore under its own preferences file so failed submissions
 * can be resent after a restart.
 */
package com.s.core.store;

import android.content.Context;

import java.util.List;

/**
 * 提交失败的 Lua 异常数据，初始化时重新提交
 */
public final class LuaErrorStore extends StringStore {

    /**
     * 数据都在 SharedPreferences 中，每次按传入的 Context 取得
     */
    public static LuaErrorStore getInstance(Context context) {
        return new LuaErrorStore(context);
    }

    private LuaErrorStore(Context context) {
        super(context, "s_lua_error_store");
    }

    public void add(String data) {
        addString(data);
    }

    public void remove(String data) {
        // Only the first equal entry is removed.
        removeString(data);
    }

    public List<String> all() {
        return strings();
    }
}
