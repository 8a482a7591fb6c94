/*
 * Wraps AdStats.send so every outer-ad report goes out under the "outer_ad" type as key, value and
 * scene pairs. The public methods differ only in the key, value and scene they pass.
 */
package com.daldato.outerads;

import android.content.Context;

import com.duapps.ad.stats.AdStats;

import org.json.JSONObject;

/**
 * The outer ads' reports, each a JSON record handed to the report client as "outer_ad".
 */
public class StatsReportHelper {
    private static final String STYPE = "outer_ad";

    public static void reportJson(Context context, String key, JSONObject value) {
        // The scene is null for plain reports, and the JSON object itself is passed as the value.
        send(context, key, value, null);
    }

    public static void reportEvent(Context context, String key, String value) {
        send(context, key, value, null);
    }

    public static void reportFullScreenShowEnd(Context context, String reason) {
        // Fixed key "fsase", with the reason as its value.
        send(context, "fsase", reason, null);
    }

    public static void reportPopAdFailedReason(Context context, String reason, String scene) {
        // Fixed key "pasf": the reason is the value and the scene is sent beside it.
        send(context, "pasf", reason, scene);
    }

    private static void send(Context context, String key, Object value, String scene) {
        // The arguments after the type alternate field name and value.
        AdStats.send(context, STYPE, "key", key, "value", value, "scene", scene);
    }
}
