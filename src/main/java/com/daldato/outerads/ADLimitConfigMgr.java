/*
 * Keeps the outer-ad limit state in the "outer_ad_limit" preferences file, reopened on every call.
 * Switches default to true, and counts and times default to 0 until written. Keys follow the
 * "<ad>_show_counts" and "<ad>_begin_time" pattern, which countShow builds from its ad prefix, so
 * its window and count land under the keys the typed getters read. Writes use apply(). The organic
 * test goes to IPLLib, which must be initialised first.
 */
package com.daldato.outerads;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvarex.iplclient.basic.IPLLib;

/**
 * The local state behind the outer ads' limits: the app's switches, show counts and times, in one SharedPreferences
 * file. EX is the exit ad, FS full screen, IS interstitial, Pop pop-up, SP splash.
 */
public class ADLimitConfigMgr {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("outer_ad_limit", Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        // Each helper applies its own editor, so two helper calls in a row are two separate
        // writes.
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putNow(Context context, String key) {
        // Stores wall-clock time, so changing the device clock moves the windows measured from it.
        prefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /**
     * Counts a show of "is" or "pop" toward the day's limit; a new day begins a day after the last one began.
     */
    public static void countShow(Context context, String ad) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        // With no stored begin time (0), the first show always starts a window. Example: a window
        // begun at T still counts a show at T + 86,400,000, because the test is strictly greater;
        // a show at T + 86,400,001 starts a new window.
        if (now - prefs.getLong(ad + "_begin_time", 0) > 86400000L) {
            // One editor sets both keys, so the begin time and the count change together; the
            // count restarts at 1 because this show is the first of the new window.
            prefs.edit().putLong(ad + "_begin_time", now).putInt(ad + "_show_counts", 1).apply();
        } else {
            // Otherwise one is added to the stored count, which starts from 0.
            putInt(context, ad + "_show_counts", prefs.getInt(ad + "_show_counts", 0) + 1);
        }
    }

    /** The organic status the install-info client keeps. */
    public static boolean isOrganicUser(Context context) {
        // The context is unused; the answer rests on the referrer that IPLLib reads from
        // LocalState.
        return IPLLib.isOrganicUser();
    }

    public static boolean getEXSwitch(Context context) {
        // The switch reads true while no value is stored.
        return prefs(context).getBoolean("ex_switch", true);
    }

    public static boolean getFSSwitch(Context context) {
        return prefs(context).getBoolean("fs_switch", true);
    }

    public static boolean getSPSwitch(Context context) {
        return prefs(context).getBoolean("sp_switch", true);
    }

    public static long getFirstActiveTime(Context context) {
        // Reads 0 until a first active time has been stored.
        return prefs(context).getLong("first_active_time", 0);
    }

    public static int getEXShowCounts(Context context) {
        return prefs(context).getInt("ex_show_counts", 0);
    }

    public static void setEXShowCounts(Context context, int counts) {
        // Overwrites the count, unlike countShow, which adds to it; the begin time is left
        // unchanged.
        putInt(context, "ex_show_counts", counts);
    }

    public static long getEXBeginTimeOfDay(Context context) {
        return prefs(context).getLong("ex_begin_time", 0);
    }

    public static int getFSShowCounts(Context context) {
        return prefs(context).getInt("fs_show_counts", 0);
    }

    public static void setFSShowCounts(Context context, int counts) {
        putInt(context, "fs_show_counts", counts);
    }

    public static long getFSBeginTimeOfDay(Context context) {
        return prefs(context).getLong("fs_begin_time", 0);
    }

    public static void setFSBeginTimeOfDay(Context context) {
        // Stamps the current time as the start of the full-screen day.
        putNow(context, "fs_begin_time");
    }

    public static long getFSLastShowTime(Context context) {
        return prefs(context).getLong("fs_last_show_time", 0);
    }

    public static void setFSLastShowTime(Context context) {
        // Stamps the current time as the moment of the last full-screen show.
        putNow(context, "fs_last_show_time");
    }

    public static int getISShowCounts(Context context) {
        return prefs(context).getInt("is_show_counts", 0);
    }

    public static void setISShowCounts(Context context, int counts) {
        // The "is" prefix matches the one InterstitialAdActivity passes to countShow, so both
        // touch is_show_counts.
        putInt(context, "is_show_counts", counts);
    }

    public static long getISBeginTimeOfDay(Context context) {
        return prefs(context).getLong("is_begin_time", 0);
    }

    public static int getPopShowCounts(Context context) {
        return prefs(context).getInt("pop_show_counts", 0);
    }

    public static void setPopShowCounts(Context context, int counts) {
        // The "pop" prefix matches the one PopupAdActivity passes to countShow.
        putInt(context, "pop_show_counts", counts);
    }

    public static long getPopBeginTimeOfDay(Context context) {
        return prefs(context).getLong("pop_begin_time", 0);
    }

    public static int getSPShowCounts(Context context) {
        return prefs(context).getInt("sp_show_counts", 0);
    }

    public static void setSPShowCounts(Context context, int counts) {
        putInt(context, "sp_show_counts", counts);
    }

    public static long getSPBeginTimeOfDay(Context context) {
        return prefs(context).getLong("sp_begin_time", 0);
    }
}
