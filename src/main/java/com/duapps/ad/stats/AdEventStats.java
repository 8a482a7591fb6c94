/*
 * Builds native_ad report records through AdStats.send: each has a key naming the event and a
 * channel, plus either the slot id or, for MoPub, the ad unit and title.
 */
package com.duapps.ad.stats;

import android.content.Context;

/**
 * Reports of what happens to shown native ads.
 */
public class AdEventStats {

    public static void reportInterstitialShow(Context context, int sid) {
        reportAdEvent(context, "admobis", "show", sid);
    }

    public static void reportInterstitialClose(Context context, int sid) {
        reportAdEvent(context, "admobis", "close", sid);
    }

    public static void reportInterstitialClick(Context context, int sid) {
        reportAdEvent(context, "admobis", "click", sid);
    }

    public static void reportAdEvent(Context context, String channel, String event, int sid) {
        AdStats.send(context, AdStats.STYPE, "key", event, "channel", channel, "sid", sid);
    }

    public static void report(Context context, StatsEvent event) {
        // Always reports "show"; clicks reach reportMopubEvent through stats.StatsReporter with
        // "click".
        reportMopubEvent(context, "show", event);
    }

    static void reportMopubEvent(Context context, String eventName, StatsEvent event) {
        // A StatsEvent built from null data has a null unit and title, and JSONObject.put drops
        // those keys.
        AdStats.send(context, AdStats.STYPE, "key", eventName, "channel", "mopub", "unit", event.adUnitId, "title", event.title);
    }
}
