/*
 * Each public method fixes a channel name and a key ("play", "load", "click", "end" or "video")
 * and passes them to report, which builds the JSON record. A time of -1 leaves the time out. For
 * example, recordApplovinLoad(3, 200, 850) yields
 * {"key":"load","channel":"applovinvideo","sid":3,"code":200,"time":850}.
 */
package com.duapps.ad.reward;

import android.content.Context;

import com.baidu.mobula.reportsdk.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rewarded-video channels' reports: each a record with the channel, sid and code handed to the report client.
 * Codes: 0 asked to play, 1 started, 2 ended rewarded, 3 ended early, 100-102 a quarter played; load codes are
 * 200 or the channel's error code.
 */
public class AdStats {
    /**
     * The record type handed over with every record.
     */
    static final String STYPE = "video_ad";

    /**
     * An extra field added to a "video" record under its own key.
     */
    public static class Param {
        final String key;
        final Object value;

        public Param(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    public static void recordPlay(Context context, int sid, int code) {
        // The channel is null here, and JSONObject.put drops a key whose value is null, so the
        // record has no "channel".
        report(context, null, sid, "play", code, -1);
    }

    public static void recordLoad(int sid, int code, long time) {
        report(AdConfig.getContext(), "admobv", sid, "load", code, time);
    }

    public static void recordApplovinPlay(Context context, int sid, int code) {
        report(context, "applovinvideo", sid, "play", code, -1);
    }

    public static void recordApplovinLoad(int sid, int code, long time) {
        report(AdConfig.getContext(), "applovinvideo", sid, "load", code, time);
    }

    public static void recordVunglePlay(Context context, int sid, int code) {
        report(context, "vungle", sid, "play", code, -1);
    }

    public static void recordLoadResult(Context context, int sid, int code) {
        // The channel is fixed as "unity"; recordLoadResultFrom does the same with a channel the
        // caller gives.
        report(context, "unity", sid, "load", code, -1);
    }

    public static void recordLoadResultFrom(Context context, int sid, int code, String from) {
        report(context, from, sid, "load", code, -1);
    }

    public static void reportShow(Context context, int sid, int code) {
        report(context, "facebook", sid, "play", code, -1);
    }

    public static void reportLoad(int sid, int code, long time) {
        report(AdConfig.getContext(), "facebook", sid, "load", code, time);
    }

    public static void reportIntowowPlay(Context context, int sid, int code) {
        report(context, "intowow", sid, "play", code, -1);
    }

    public static void reportIntowowLoad(int sid, int code, long time) {
        report(AdConfig.getContext(), "intowow", sid, "load", code, time);
    }

    public static void reportIronSourcePlay(Context context, int sid, int code) {
        report(context, "ironsource", sid, "play", code, -1);
    }

    public static void reportIronSourceLoad(Context context, int sid, int code) {
        report(context, "ironsource", sid, "load", code, -1);
    }

    public static void reportClick(Context context, String channel, int sid) {
        // A click always carries code 0 and no time.
        report(context, channel, sid, "click", 0, -1);
    }

    public static void reportPlayEnd(Context context, String channel, int sid, int code, long time) {
        report(context, channel, sid, "end", code, time);
    }

    public static void reportVideo(Context context, String channel, int sid, int code, long time, Param... params) {
        report(context, channel, sid, "video", code, time, params);
    }

    public static void reportJson(Context context, String json) {
        // Every record that report builds is passed here as its string form, together with STYPE
        // and 0.
        e.b(context).a(STYPE, json, 0);
    }

    private static void report(Context context, String channel, int sid, String key, int code, long time, Param... params) {
        try {
            JSONObject record = new JSONObject().put("key", key).put("channel", channel).put("sid", sid).put("code", code);
            // Zero is a real time and is kept; only negative values are left out.
            if (time >= 0) {
                record.put("time", time);
            }
            for (Param param : params) {
                // Params go in after the fixed keys, so a Param named "code" or "sid" replaces
                // that field. wrap turns collections, maps and arrays into JSON.
                record.put(param.key, JSONObject.wrap(param.value));
            }
            reportJson(context, record.toString());
        } catch (JSONException ex) {
            // A Param with a null key or a non-finite number value throws here; the exception is
            // printed and the record is dropped, not reported.
            ex.printStackTrace();
        }
    }
}
