/*
 * Wraps a loaded Google Mobile Ads interstitial so it can be handled through the NativeAd
 * interface; most text, image and view getters return null because the interstitial carries no
 * such content. Display happens through registerViewForInteraction, which ignores the views passed
 * in and shows the interstitial only while it is still loaded. The package-private
 * handleDisplayed, handleDismissed and handleClick methods receive lifecycle events, pass each to
 * the listener set by setMobulaAdListener if there is one, and then report stats. The creation
 * timestamp drives the freshness check.
 */
package com.duapps.ad.admob;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.duapps.ad.AdType;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.reward.StatsReporter;
import com.duapps.ad.stats.AdEventStats;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class AdmobInterstitialAd implements NativeAd {

    private DuAdDataCallBack callback;
    private InterstitialAd interstitial;
    private Context context;
    private int sid;
    /**
     * Set when the wrapper is constructed, so isFresh measures age from wrapping.
     */
    private long createdAt = System.currentTimeMillis();

    public AdmobInterstitialAd(Context context, int sid, InterstitialAd interstitial) {
        this.context = context;
        this.interstitial = interstitial;
        this.sid = sid;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdSource() {
        return "admobis";
    }

    @Override
    public String getAdBody() {
        return null;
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
        return 14;
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // The null check covers calls made after destroy(); neither view argument is used, so
        // registering a view just shows the full-screen ad.
        if (interstitial != null && interstitial.isLoaded()) {
            // 记录当前展示插屏广告的sid
            DuAdNetwork.interstitialSid = sid;
            interstitial.show();
            StatsReporter.instance.report(65282, AdType.INTERSITIAL.getKey(), null);
        }
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        // Clearing the reference makes later registerViewForInteraction calls do nothing and makes
        // getRealData return null.
        interstitial = null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getSourceType() {
        return "admobis";
    }

    @Override
    public Object getRealData() {
        return interstitial;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack l) {
        this.callback = l;
    }

    // 广告创建后30分钟内有效
    public boolean isFresh() {
        // The bound is inclusive, so an ad exactly 1800000 ms old still counts as fresh;
        // wall-clock time is used, so a change to the system clock shifts the age.
        return System.currentTimeMillis() - createdAt <= 1800000;
    }

    void handleDisplayed() {
        // The listener is optional, but the show stat is reported either way.
        if (callback != null) {
            callback.onAdDisplayed();
        }
        AdEventStats.reportInterstitialShow(context, sid);
    }

    void handleDismissed() {
        if (callback != null) {
            callback.onAdDismissed();
        }
        AdEventStats.reportInterstitialClose(context, sid);
    }

    void handleClick() {
        if (callback != null) {
            callback.onAdClick();
        }
        // Broadcasts the click with the monotonic time since boot, the host package name and the
        // sid, for any receiver registered for this action.
        Intent intent = new Intent("admobis_click");
        intent.putExtra("time", SystemClock.elapsedRealtime());
        intent.putExtra("pkg", context.getPackageName());
        intent.putExtra("sid", sid);
        context.sendBroadcast(intent);
        AdEventStats.reportInterstitialClick(context, sid);
    }
}
