/*
 * A thread-safe FIFO of a channel's ads, built on ConcurrentLinkedQueue: poll returns the oldest
 * ad or null when empty, and size counts by walking the queue.
 */
package com.duapps.ad.base;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A channel's queue of loaded ads, oldest first.
 */
public class AdCache<T> {
    private final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();

    public void add(T ad) {
        queue.add(ad);
    }

    public T poll() {
        return queue.poll();
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }
}
