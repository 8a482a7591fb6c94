package com.duapps.ad.reward;

import android.os.Bundle;

import com.duapps.ad.entity.strategy.NativeAd;

import org.json.JSONObject;

/**
 * A video ad of the download channel and where it stands: its video is fetched into the file cache, then played.
 */
public class DownloadAd {

    public enum State {
        PENDING, DOWNLOADING, READY, STARTED, COMPLETED, FAILED
    }

    public final int slotId;
    public final long adId;
    public final String logId;
    public final String title;
    // the video's URL, which is also its file cache key
    public final String originUrl;
    public final String cacheKey;
    public final String fileName;
    /**
     * volatile so a value written on one thread is seen by the next read on another.
     */
    public volatile State state = State.PENDING;
    public volatile boolean clicked;
    public volatile String videoPath;
    public int downloadRetries;

    public DownloadAd(NativeAd ad, int sid) {
        slotId = sid;
        // Throws NumberFormatException when the ad id is not a decimal number.
        adId = Long.parseLong(ad.getId());
        // The ad's real data must be a JSONObject, or this cast throws.
        logId = ((JSONObject) ad.getRealData()).optString("logid");
        title = ad.getAdTitle();
        originUrl = ad.getVideoController().getVideoUrl();
        cacheKey = originUrl;
        // The same name AdFileCache gives the cached file, as both hash the same key with
        // KeyHasher.
        fileName = new KeyHasher().generate(cacheKey);
    }

    /** The key the ad is registered under in DownloadAdRegistry. */
    public String getKey() {
        // Slot 3 and ad 42 give "3_42".
        return slotId + "_" + adId;
    }

    /** What VideoFullScreenActivity gets of the ad. */
    public Bundle getAdData() {
        Bundle data = new Bundle();
        data.putString("key", getKey());
        data.putString("title", title);
        return data;
    }
}
