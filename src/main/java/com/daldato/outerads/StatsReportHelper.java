package com.daldato.outerads;

import android.content.Context;

import com.baidu.mobula.reportsdk.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer ads' reports, each a JSON record handed to the report client as "outer_ad".
 */
public class StatsReportHelper {
    private static final String STYPE = "outer_ad";

    public static void reportJson(Context context, String key, JSONObject value) {
        send(context, key, value, null);
    }

    public static void reportEvent(Context context, String key, String value) {
        send(context, key, value, null);
    }

    public static void reportFullScreenShowEnd(Context context, String reason) {
        send(context, "fsase", reason, null);
    }

    public static void reportPopAdFailedReason(Context context, String reason, String scene) {
        send(context, "pasf", reason, scene);
    }

    private static void send(Context context, String key, Object value, String scene) {
        try {
            JSONObject record = new JSONObject();
            record.put("key", key);
            record.put("value", value);
            if (scene != null) {
                record.put("scene", scene);
            }
            record.put("ts", System.currentTimeMillis());
            e.b(context).a(STYPE, record.toString(), 0);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
