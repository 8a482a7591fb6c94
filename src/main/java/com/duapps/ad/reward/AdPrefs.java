/*
 * Reads booleans from the private preferences file "du_video_prefs"; an absent key reads as false.
 */
package com.duapps.ad.reward;

import android.content.Context;

/**
 * The rewarded video's own preferences.
 */
public class AdPrefs {

    public static boolean getBoolPref(String key) {
        return AdConfig.getContext().getSharedPreferences("du_video_prefs", Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
