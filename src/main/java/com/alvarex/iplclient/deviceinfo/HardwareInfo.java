/*
 * Reads device state on demand, with no caching. Battery values come from the sticky
 * ACTION_BATTERY_CHANGED broadcast, storage from the partition of the files directory, and up time
 * from the system clock.
 */
package com.alvarex.iplclient.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

/**
 * Battery, storage and up time; the battery values are -1 when no battery state is known.
 * Storage is that of the partition holding the app's data.
 */
public class HardwareInfo {

    private static int getBatteryExtra(Context context, String name) {
        // Registering a null receiver subscribes to nothing; it only returns the last sticky
        // battery intent, or null when none exists.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // -1 also covers an intent that lacks the requested extra.
        return battery == null ? -1 : battery.getIntExtra(name, -1);
    }

    public static int getBatteryLevel(Context context) {
        return getBatteryExtra(context, BatteryManager.EXTRA_LEVEL);
    }

    /**
     * The platform reports temperature in tenths of a degree Celsius, so 315 means 31.5 °C.
     */
    public static int getBatteryTemperature(Context context) {
        return getBatteryExtra(context, BatteryManager.EXTRA_TEMPERATURE);
    }

    public static int getBatteryPlugged(Context context) {
        return getBatteryExtra(context, BatteryManager.EXTRA_PLUGGED);
    }

    public static long getTotalStorage(Context context) {
        return context.getFilesDir().getTotalSpace();
    }

    public static long getAvailableStorage(Context context) {
        // Usable space counts only the bytes this app may write, so it can be less than the
        // partition's free space.
        return context.getFilesDir().getUsableSpace();
    }

    public static long getUpTime(Context context) {
        // Milliseconds since boot, deep sleep included; the context is not used.
        return SystemClock.elapsedRealtime();
    }
}
