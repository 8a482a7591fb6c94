/*
 * Reads ad settings from the "outerads" object of DuAdNetwork.getConfig() on every call, with no
 * cache, so a new config takes effect at the next read. Per-user settings sit under "organic" or
 * "nonorganic", while splash settings come from "outerads" itself. Each getter falls back to a
 * fixed default when its key or any enclosing object is missing. The Context parameters are
 * unused, and the instance methods use no instance state.
 */
package com.daldato.outerads;

import android.content.Context;

import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONObject;

/**
 * The ad settings delivered by the data pipe: section "outerads" of the SDK's config, with an object per
 * organic and non-organic user. Times are hours.
 */
public class ADDataPipeMgr {
    /**
     * Holds no state; the instance only serves the four non-static getters.
     */
    private static ADDataPipeMgr instance;

    public static synchronized ADDataPipeMgr getInstance(Context context) {
        if (instance == null) {
            instance = new ADDataPipeMgr();
        }
        return instance;
    }

    /** The user's settings, or "outerads" itself when organic is null; empty when absent. */
    private static JSONObject settings(Boolean organic) {
        // optJSONObject gives null when the key is missing or its value is not an object.
        JSONObject settings = DuAdNetwork.getConfig().optJSONObject("outerads");
        if (settings != null && organic != null) {
            // A missing sub-object leaves settings null, which the next line turns into an empty
            // object, so values at the parent level are never used as a fallback. For example,
            // {"outerads":{"exitShowLimit":5}} with organic = true gives the default 3, not 5.
            settings = settings.optJSONObject(organic ? "organic" : "nonorganic");
        }
        return settings == null ? new JSONObject() : settings;
    }

    public static boolean getExitSwitch(Context context, boolean organic) {
        // optBoolean also accepts the strings "true" and "false"; any other value gives the
        // default.
        return settings(organic).optBoolean("exitSwitch", true);
    }

    public static int getExitProTime(Context context, boolean organic) {
        // The default is 24 hours; optInt also takes numeric strings and truncates decimals, so
        // 12.7 becomes 12.
        return settings(organic).optInt("exitProTime", 24);
    }

    public static int getExitShowLimit(Context context, boolean organic) {
        return settings(organic).optInt("exitShowLimit", 3);
    }

    public static boolean getFullScreenSwitch(Context context, boolean organic) {
        return settings(organic).optBoolean("fullScreenSwitch", true);
    }

    public static int getFullScreenProTime(Context context, boolean organic) {
        return settings(organic).optInt("fullScreenProTime", 24);
    }

    public static int getFullScreenShowLimit(Context context, boolean organic) {
        return settings(organic).optInt("fullScreenShowLimit", 3);
    }

    public static int getFullScreenIntervalTime(Context context, boolean organic) {
        // The default is 6 hours between full-screen shows.
        return settings(organic).optInt("fullScreenIntervalTime", 6);
    }

    public static int getPopupAdShowLimit(Context context, boolean organic) {
        return settings(organic).optInt("popupAdShowLimit", 3);
    }

    public static int getInterstitialAdShowLimit(Context context, boolean organic) {
        return settings(organic).optInt("interstitialAdShowLimit", 3);
    }

    public static boolean getSplashSwitch(Context context) {
        // Passing null skips the organic split, so all users share the splash settings.
        return settings(null).optBoolean("splashSwitch", true);
    }

    public static int getSplashProTime(Context context) {
        return settings(null).optInt("splashProTime", 24);
    }

    public static int getSplashShowLimit(Context context) {
        return settings(null).optInt("splashShowLimit", 3);
    }

    public boolean getPopupAdSwitch(boolean organic) {
        return settings(organic).optBoolean("popupAdSwitch", true);
    }

    public int getPopupAdProTime(boolean organic) {
        return settings(organic).optInt("popupAdProTime", 24);
    }

    public boolean getInterstitialAdSwitch(boolean organic) {
        return settings(organic).optBoolean("interstitialAdSwitch", true);
    }

    public int getInterstitialAdProTime(boolean organic) {
        return settings(organic).optInt("interstitialAdProTime", 24);
    }
}
