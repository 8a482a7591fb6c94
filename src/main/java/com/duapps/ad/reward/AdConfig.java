package com.duapps.ad.reward;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.TaskExecutor;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rewarded-video settings, read from the SDK's config: per sid its "channels", "config" and one id per channel.
 */
public class AdConfig {
    // the application context, stored by DuAdNetwork.init
    public static Context appContext;
    public static ClickListener clickListener;
    public static GlobalListener globalListener;

    public interface ClickListener {
        void onClick(int sid, String channel);
    }

    public interface GlobalListener {
        void onStartShow();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Empty when the sid has no "channels" array; an entry that is not a string becomes its text
     * or an empty string.
     */
    public static List<String> getChannelNames(int sid) {
        List<String> names = new ArrayList<>();
        JSONArray channels = slot(sid).optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            names.add(channels.optString(i));
        }
        return names;
    }

    /** {"sid": sid, "config": "{channel: {force, connectEvi}}"}, empty when the sid has no config. */
    public static String getConfigJson(int sid) {
        Object config = slot(sid).opt("config");
        if (config == null) {
            return "";
        }
        try {
            // The config is nested as a string, not an object: sid 3 gives
            // {"sid":3,"config":"{...}"} with the inner JSON escaped.
            return new JSONObject().put("sid", sid).put("config", config.toString()).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Each channel id getter gives an empty string, never null, when the sid's slot lacks that
     * key.
     */
    public static String getPid(int sid) {
        return slot(sid).optString("admobv");
    }

    public static String getPlacementId(int sid) {
        return slot(sid).optString("facebook");
    }

    public static String getUnityGameId() {
        return DuAdNetwork.getConfig().optString("unityGameId");
    }

    public static String getUnityPlacementId(int sid) {
        return slot(sid).optString("unity");
    }

    public static String getVungleAppId() {
        return DuAdNetwork.getConfig().optString("vungleAppId");
    }

    /** The vungle placements of every sid, null when there is none. */
    public static String[] getVunglePlacementIds() {
        List<String> ids = new ArrayList<>();
        JSONObject video = DuAdNetwork.getConfig().optJSONObject("video");
        for (Iterator<String> sids = video == null ? null : video.keys(); sids != null && sids.hasNext(); ) {
            String id = video.optJSONObject(sids.next()).optString("vungle");
            // Slots without that id are skipped, so the array holds only non-empty ids.
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids.isEmpty() ? null : ids.toArray(new String[0]);
    }

    public static String getVunglePlacementId(int sid) {
        return slot(sid).optString("vungle");
    }

    public static String getZoneId(int sid) {
        return slot(sid).optString("applovinvideo");
    }

    public static String getIntowowPid(int sid) {
        return slot(sid).optString("intowow");
    }

    public static String getIronSourcePlacement(int sid) {
        return slot(sid).optString("ironsource");
    }

    public static String getIronSourceAppKey() {
        return DuAdNetwork.getConfig().optString("ironSourceAppKey");
    }

    /** Reports a play asked for while the ad was not ready. */
    public static void reportError() {
        AdStats.reportJson(appContext, "{\"key\":\"play_not_ready\"}");
    }

    /**
     * Fetches the sid's video ads from the DU ad server (the config's "videoUrl") in the background.
     */
    public static void refresh(Context context, final int sid, final AdListArrivalListener listener) {
        // The request runs off the caller's thread, so the listener is called on the task's
        // thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // A videoUrl of ".../list" with sid 7 becomes ".../list?sid=7"; a missing
                    // videoUrl makes new URL throw MalformedURLException, which is reported as
                    // NETWORK_ERROR.
                    URL url = new URL(DuAdNetwork.getConfig().optString("videoUrl") + "?sid=" + sid);
                    connection = (HttpURLConnection) url.openConnection();
                    // Any status but 200 is reported with that status as the error code, and the
                    // body is not read.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        listener.onAdError(new AdError(connection.getResponseCode(), "video ad list not served"));
                        return;
                    }
                    // A body without an "ads" array gives an empty list, not an error.
                    JSONArray ads = new JSONObject(read(connection.getInputStream())).optJSONArray("ads");
                    List<NativeAd> list = new ArrayList<>();
                    for (int i = 0; ads != null && i < ads.length(); i++) {
                        // One entry that is not a JSON object fails the whole list with
                        // UNKNOW_ERROR.
                        list.add(new DuVideoNativeAd(sid, ads.getJSONObject(i)));
                    }
                    listener.onAdLoaded(list);
                } catch (IOException e) {
                    listener.onAdError(AdError.NETWORK_ERROR);
                } catch (JSONException e) {
                    listener.onAdError(AdError.UNKNOW_ERROR);
                } finally {
                    // Runs on every path, including the early return on a bad status.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read blocks until it has at least one byte and gives -1 at the end, so the loop stops
        // only at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Every per-sid getter reads the "video" section of the SDK config.
     */
    private static JSONObject slot(int sid) {
        return DuAdNetwork.getSlotConfig("video", sid);
    }
}
