package com.duapps.ad.reward;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's event bus: listeners registered for an event id hear each report of it.
 */
public enum StatsReporter {
    instance;

    private final Map<Integer, Set<Listener>> listeners = new ConcurrentHashMap<>();

    public void register(int event, Listener listener) {
        listeners.computeIfAbsent(event, k -> new CopyOnWriteArraySet<Listener>()).add(listener);
    }

    public void report(int event, String key, Object data) {
        Set<Listener> set = listeners.get(event);
        if (set != null) {
            for (Listener listener : set) {
                listener.onEvent(event, key, data);
            }
        }
    }

    public interface Listener {
        boolean onEvent(int event, String key, Object data);
    }

    /**
     * A playback event of a video ad.
     */
    public static class Event {
        public Object target;
        public boolean muted;
        public boolean overtime;
        // the share of the video played, 0.25 for 25 %
        public float keyPoint;
        public long position;
        public long duration;
    }
}
