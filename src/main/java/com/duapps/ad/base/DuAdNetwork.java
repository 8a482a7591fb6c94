package com.duapps.ad.base;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.duapps.ad.reward.ActivityTracker;
import com.duapps.ad.reward.ConnectivityReceiver;
import com.duapps.ad.reward.LifecycleDispatcher;
import com.duapps.ad.reward.StatsReporter;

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
        Context appContext = context.getApplicationContext();
        if (com.duapps.ad.reward.AdConfig.appContext != appContext) {
            com.duapps.ad.reward.AdConfig.appContext = appContext;
            LifecycleDispatcher.getInstance().registerCallbacks(ActivityTracker.getInstance());
            appContext.registerReceiver(new ConnectivityReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        String oldVideoConfig = String.valueOf(config.opt("video"));
        try {
            config = new JSONObject(configJson);
        } catch (JSONException e) {
            LogHelper.e("DuAdNetwork", "bad config: " + e.getMessage());
            config = new JSONObject();
        }
        if (!oldVideoConfig.equals(String.valueOf(config.opt("video")))) {
            // the download channel waits on it
            StatsReporter.instance.report(9, "video_config", null);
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
