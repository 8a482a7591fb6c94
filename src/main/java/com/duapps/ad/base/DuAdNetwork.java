package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.reward.ActivityTracker;
import com.duapps.ad.reward.LifecycleDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's start: keeps the app's ad configuration.
 *
 * <pre>
 * {"native": {"&lt;sid&gt;": {"channels": ["admobis", "admobb", "mopub"],
 *                          "admobis": [ids], "admobb": [ids], "mopub": [ids]}},
 *  "video": {"&lt;sid&gt;": {"channels": [...], "config": {"&lt;channel&gt;": {"force": 1, "connectEvi": "all"}},
 *                         "&lt;channel&gt;": "&lt;id&gt;"}},
 *  "mopubUrl": "...", "videoUrl": "...", "admobTestDeviceId": "...", "autoRefresh": true}
 * </pre>
 */
public class DuAdNetwork {
    // sid of the interstitial ad shown last
    public static int interstitialSid;

    private static JSONObject config = new JSONObject();

    public static void init(Context context, String configJson) {
        com.duapps.ad.reward.AdConfig.appContext = context.getApplicationContext();
        LifecycleDispatcher.getInstance().registerCallbacks(ActivityTracker.getInstance());
        try {
            config = new JSONObject(configJson);
        } catch (JSONException e) {
            LogHelper.e("DuAdNetwork", "bad config: " + e.getMessage());
            config = new JSONObject();
        }
    }

    public static JSONObject getConfig() {
        return config;
    }

    /** The config of one sid in a section ("native" or "video"), empty when it has none. */
    public static JSONObject getSlotConfig(String section, int sid) {
        JSONObject sectionConfig = config.optJSONObject(section);
        JSONObject slot = sectionConfig == null ? null : sectionConfig.optJSONObject(String.valueOf(sid));
        return slot == null ? new JSONObject() : slot;
    }

    public static String getAdmobTestDeviceId() {
        return config.optString("admobTestDeviceId");
    }
}
