package com.duapps.ad.stats;

import android.content.Context;

import com.baidu.mobula.reportsdk.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native-ad load and fetch reports, each a JSON record handed to the report client.
 */
public class AdStats {
    static final String STYPE = "native_ad";

    public static void reportLoadResult(Context context, int sid, int code, long time) {
        send(context, STYPE, "key", "load", "sid", sid, "code", code, "time", time);
    }

    public static void reportFetchResult(Context context, String result, int sid) {
        send(context, STYPE, "key", "fetch", "sid", sid, "result", result);
    }

    /** Hands a record of the keys and values, with its time, to the report client; a null value is left out. */
    public static void send(Context context, String stype, Object... keysAndValues) {
        try {
            JSONObject record = new JSONObject();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                record.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            record.put("ts", System.currentTimeMillis());
            e.b(context).a(stype, record.toString(), 0);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
