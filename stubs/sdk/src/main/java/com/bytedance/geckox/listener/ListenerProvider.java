/*
 * Stand-in for the update SDK's listener registry (outside code that can't be had), written for
 * the debug tool. Keeps the EventListeners registered per interceptor class.
 */
package com.bytedance.geckox.listener;

import com.bytedance.pipeline.Interceptor;
import com.bytedance.pipeline.listener.EventListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerProvider {
    private static final Map<Class<?>, List<EventListener>> LISTENERS = new ConcurrentHashMap<>();

    public static void registerEventListener(Class<? extends Interceptor> type, EventListener listener) {
        LISTENERS.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void unregisterEventListener(Class<? extends Interceptor> type, EventListener listener) {
        List<EventListener> listeners = LISTENERS.get(type);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static List<EventListener> getEventListeners(Class<?> type) {
        List<EventListener> listeners = LISTENERS.get(type);
        return listeners == null ? Collections.<EventListener>emptyList() : listeners;
    }
}
