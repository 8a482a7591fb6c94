/*
 * Wraps one JSON ad record and its slot id as a NativeAd. Text fields are read with optString,
 * which gives an empty string rather than null for a missing key, while fields the record does not
 * carry return null, fixed values or nothing. View registration and destroy do nothing, and
 * getVideoController builds a new controller from videoUrl on each call.
 */
package com.duapps.ad.reward;

import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;

import org.json.JSONObject;

import java.util.List;

/**
 * A video ad of the DU ad server: {"id", "logid", "title", "body", "icon", "videoUrl"}; it is played by the
 * download channel, not registered with a view.
 */
public class DuVideoNativeAd implements NativeAd {
    private final int sid;
    /**
     * Held as given, not copied; getRealData hands out this same object.
     */
    private final JSONObject data;

    public DuVideoNativeAd(int sid, JSONObject data) {
        this.sid = sid;
        this.data = data;
    }

    @Override
    public String getAdTitle() {
        return data.optString("title");
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return data.optString("icon");
    }

    @Override
    public String getAdSource() {
        return "download";
    }

    @Override
    public String getAdBody() {
        return data.optString("body");
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        return 4.5f;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public int getAdChannelType() {
        return 0;
    }

    @Override
    public void registerViewForInteraction(View view) {
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getSourceType() {
        return "download";
    }

    @Override
    public Object getRealData() {
        return data;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public String getId() {
        // optLong gives 0 when "id" is missing or not parsable, so all such records report the id
        // "0"; {"id": 42} gives "42".
        return String.valueOf(data.optLong("id"));
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public DuVideoController getVideoController() {
        String videoUrl = data.optString("videoUrl");
        // optString returns "" for a missing key, so this check covers both a missing and an empty
        // URL.
        return videoUrl.isEmpty() ? null : new DuVideoController(videoUrl);
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callback) {
    }
}
