/*
 * Android logging with every tag prefixed "DuAd.", so the tag "DuAdNetwork" logs as
 * "DuAd.DuAdNetwork". isLogEnabled reports the compile-time DEBUG flag.
 */
package com.duapps.ad.base;

import android.util.Log;

public class LogHelper {
    private static final String PREFIX = "DuAd.";

    public static final boolean DEBUG = false;

    public static boolean isLogEnabled() {
        return DEBUG;
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
