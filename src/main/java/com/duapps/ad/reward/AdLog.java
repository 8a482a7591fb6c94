/*
 * Logs the video code under the tag "DuVideo"; error puts its own tag before the message.
 */
package com.duapps.ad.reward;

import android.util.Log;

public class AdLog {
    private static final String TAG = "DuVideo";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(TAG, tag + ": " + msg, t);
    }
}
