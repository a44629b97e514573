/*
 * Collects request parameters in insertion order and can render them as a query string or a
 * key-sorted copy. For example, adding b=2 then a=1 gives "b=2&a=1" from toQueryString, while
 * sortedMap iterates a before b.
 */
package com.s.core.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数表，保持加入的顺序
 */
public final class ParamMap {

    /**
     * LinkedHashMap keeps first-insertion order; putting an existing key replaces its value
     * without moving it.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public ParamMap(Map<String, String> map) {
        addAll(map);
    }

    public void add(String key, String value) {
        params.put(key, value);
    }

    public void addAll(Map<String, String> map) {
        // A null map is ignored, so the constructor accepts null and starts empty.
        if (map != null) {
            params.putAll(map);
        }
    }

    /**
     * 按 key 排序后的副本
     */
    public Map<String, String> sortedMap() {
        return new TreeMap<>(params);
    }

    /**
     * k=v&k=v，按当前持有的顺序
     */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every entry except the first, so an empty map gives "" and
            // no trailing '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are appended as-is, with no URL encoding.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public Map<String, String> toMap() {
        return new LinkedHashMap<>(params);
    }

    public void clear() {
        params.clear();
    }
}
