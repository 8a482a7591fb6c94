/*
 * Wraps a loaded AdMob AdView so it can pass through code that expects a NativeAd. The banner view
 * itself is the ad: getCardView and getRealData both return it, and the text and image getters
 * return null. registerViewForInteraction attaches the banner to a container and unregisterView
 * detaches it; each tells the data callback and reports a "show" or "close" event for the sid.
 * handleClick tells the callback, sends an "admobb_click" broadcast and reports a "click". destroy
 * detaches and drops the view, after which register and unregister both do nothing.
 */
package com.duapps.ad.banner;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.AdEventStats;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * An AdMob banner as a native ad: registering a container shows the banner in it.
 */
public class AdmobBannerWrapper implements NativeAd {

    private final Context context;
    private final int sid;
    private AdView adView;
    private DuAdDataCallBack callback;
    /**
     * Set when the wrapper is built, not when the banner loaded; isFresh measures age from here.
     */
    private long createdAt = System.currentTimeMillis();

    public AdmobBannerWrapper(Context context, int sid, AdView adView) {
        this.context = context;
        this.sid = sid;
        this.adView = adView;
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
        return "admobb";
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

    /**
     * A fixed rating, the same for every banner.
     */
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
        return adView;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public int getAdChannelType() {
        return 15;
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // Does nothing unless the banner is still held, has no parent and the target is a
        // ViewGroup. So a second call while it is shown neither re-adds the view, which Android
        // rejects for a view that already has a parent, nor reports a second "show".
        if (adView == null || adView.getParent() != null || !(view instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) view).addView(adView);
        if (callback != null) {
            callback.onAdDisplayed();
        }
        AdEventStats.reportAdEvent(context, "admobb", "show", sid);
    }

    @Override
    public void unregisterView() {
        // Only an attached banner is removed, so calling this twice reports "close" and
        // onAdDismissed once.
        if (adView == null || adView.getParent() == null) {
            return;
        }
        ((ViewGroup) adView.getParent()).removeView(adView);
        if (callback != null) {
            callback.onAdDismissed();
        }
        AdEventStats.reportAdEvent(context, "admobb", "close", sid);
    }

    @Override
    public void destroy() {
        // Detach first: once the view is nulled, unregisterView can no longer reach its parent and
        // the banner would stay in its container.
        unregisterView();
        adView = null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getSourceType() {
        return "admobb";
    }

    @Override
    public Object getRealData() {
        return adView;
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
        // 1800000 ms is 30 × 60 × 1000; the check is inclusive, so a wrapper exactly 30 minutes
        // old is still fresh.
        return System.currentTimeMillis() - createdAt <= 1800000;
    }

    void handleClick() {
        if (callback != null) {
            callback.onAdClick();
        }
        // The broadcast carries the click's elapsedRealtime, the app's package and the sid, so a
        // receiver can tell which app and slot the click came from.
        Intent intent = new Intent("admobb_click");
        intent.putExtra("time", SystemClock.elapsedRealtime());
        intent.putExtra("pkg", context.getPackageName());
        intent.putExtra("sid", sid);
        context.sendBroadcast(intent);
        AdEventStats.reportAdEvent(context, "admobb", "click", sid);
    }
}
