/*
 * Thin static wrappers over android.util.Log, one for each level, plus a debug overload that
 * formats its message.
 */
package com.alvarex.iplclient.util;

import android.util.Log;

/**
 * The client's logging, through android.util.Log.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void debug(String tag, String format, Object... args) {
        // Formats before logging, so the work is done even when the debug level is filtered out; a
        // format that does not match its arguments throws from String.format.
        Log.d(tag, String.format(format, args));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
