/*
 * Lets SDK components exchange notifications by name through one shared instance. Observers
 * register under a name with addObserver, and post calls every observer registered under that
 * name, in registration order, with the given data. Nothing removes an observer once added.
 */
package com.s.core.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 内部通知：按名称保存观察者
 */
public final class SNotificationCenter {

    public interface Observer {
        void onNotification(String name, Object data);
    }

    private static SNotificationCenter sInstance;

    private final Map<String, List<Observer>> observers = new HashMap<>();

    public static SNotificationCenter getInstance() {
        if (sInstance == null) {
            sInstance = new SNotificationCenter();
        }
        return sInstance;
    }

    private SNotificationCenter() {
    }

    public void addObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        // Duplicates are allowed, so an observer added twice is notified twice.
        list.add(observer);
    }

    public void post(String name, Object data) {
        List<Observer> list = observers.get(name);
        // A name with no observers is ignored.
        if (list != null) {
            // Iterating a copy lets an observer register more observers during delivery without a
            // ConcurrentModificationException; observers added this way get only later posts.
            for (Observer observer : new ArrayList<>(list)) {
                observer.onNotification(name, data);
            }
        }
    }
}
