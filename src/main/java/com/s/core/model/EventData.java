/*
 * Immutable record of a URL and a millisecond timestamp, convertible to a string map for
 * reporting.
 */
package com.s.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络事件：切换回的接口地址和时间
 */
public final class EventData {

    public final String url;
    public final long time;

    public EventData(String url) {
        // Stamps the event with the current wall-clock time in milliseconds.
        this(url, System.currentTimeMillis());
    }

    public EventData(String url, long time) {
        this.url = url;
        this.time = time;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        // The time is sent as decimal text, for example 1500 becomes "1500".
        map.put("time", String.valueOf(time));
        return map;
    }
}
