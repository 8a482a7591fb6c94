/*
 * One native ad parsed from the JSON a MoPub request answers with, plus the unit id it was
 * requested for. isValid decides whether a loaded ad may be used.
 */
package com.duapps.ad.mopub.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A MoPub native ad, as the MoPub server answers it.
 */
public class MPData {
    // a loaded ad is shown within an hour or dropped
    private static final long VALID_MILLIS = 3600000;

    public final String adUnitId;
    public final String title;
    public final String body;
    public final String callToAction;
    public final String iconUrl;
    public final String coverImageUrl;
    public final float starRating;
    public final JSONArray impressionUrls;
    public final String clickUrl;
    /**
     * Stamped when the ad is parsed, not taken from the server.
     */
    final long loadedAt = System.currentTimeMillis();

    public MPData(String adUnitId, JSONObject json) {
        this.adUnitId = adUnitId;
        // Absent fields become null rather than an empty string; a missing rating becomes 4.5, and
        // missing impressionUrls become null.
        title = json.optString("title", null);
        body = json.optString("body", null);
        callToAction = json.optString("callToAction", null);
        iconUrl = json.optString("iconUrl", null);
        coverImageUrl = json.optString("coverImageUrl", null);
        starRating = (float) json.optDouble("starRating", 4.5);
        impressionUrls = json.optJSONArray("impressionUrls");
        clickUrl = json.optString("clickUrl", null);
    }

    public boolean isValid() {
        // Needs a non-empty title and an age under an hour: an ad loaded at 0 is valid at 3599999
        // ms and invalid from 3600000 ms.
        return !TextUtils.isEmpty(title) && System.currentTimeMillis() - loadedAt < VALID_MILLIS;
    }
}
