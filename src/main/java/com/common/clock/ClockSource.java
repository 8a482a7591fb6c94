/*
 * Shared singleton that gives wall-clock milliseconds through an instance method.
 */
package com.common.clock;

public class ClockSource {

    private static final ClockSource instance = new ClockSource();

    public static ClockSource getInstance() {
        return instance;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
