/*
 * One loaded ad as callers see it: its display fields, its view, and registerViewForInteraction
 * and unregisterView to put it on screen and take it off. The banner implementation returns null
 * for fields it lacks, so callers must allow null.
 */
package com.duapps.ad.entity.strategy;

import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.video.DuVideoController;

import java.util.List;

/**
 * One ad of a native-ad channel.
 */
public interface NativeAd {
    String getAdTitle();

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdSource();

    String getAdBody();

    String getAdCallToAction();

    String getAdSocialContext();

    float getAdStarRating();

    String getBrand();

    View getCardView();

    String getGifUrl();

    int getAdChannelType();

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickableViews);

    void unregisterView();

    void destroy();

    String getPkgName();

    String getSourceType();

    Object getRealData();

    int getSid();

    String getId();

    int getAdmobAdType();

    DuVideoController getVideoController();

    /**
     * The callback hears the ad's display, dismissal and click events.
     */
    void setMobulaAdListener(DuAdDataCallBack callback);
}
