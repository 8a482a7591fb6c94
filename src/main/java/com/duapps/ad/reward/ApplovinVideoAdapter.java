/*
 * Wraps a loaded Applovin ad object together with the four listeners its loader supplied, so show
 * passes them all to ad.a and playback events reach that loader. After destroy every field is
 * null, so isReady returns false and show does nothing.
 */
package com.duapps.ad.reward;

import android.content.Context;

public final class ApplovinVideoAdapter implements VideoAd {
    private com.applovin.adview.d ad;
    private com.applovin.c.e rewardListener;
    private com.applovin.c.j playbackListener;
    private com.applovin.c.c displayListener;
    private com.applovin.c.b clickListener;

    public ApplovinVideoAdapter(com.applovin.adview.d ad, com.applovin.c.e rewardListener, com.applovin.c.j playbackListener, com.applovin.c.c displayListener, com.applovin.c.b clickListener) {
        this.ad = ad;
        this.rewardListener = rewardListener;
        this.playbackListener = playbackListener;
        this.displayListener = displayListener;
        this.clickListener = clickListener;
    }

    @Override
    public final String getChannelName() {
        return "applovinvideo";
    }

    @Override
    public final void show(Context context, int slotId) {
        if (this.ad != null) {
            this.ad.a(context, this.rewardListener, this.playbackListener, this.displayListener, this.clickListener);
            // The play is recorded with code 0 only when an ad was present to show.
            AdStats.recordApplovinPlay(context, slotId, 0);
        }
    }

    @Override
    public final boolean isReady() {
        if (this.ad == null) return false;
        return this.ad.a();
    }

    @Override
    public final boolean destroy() {
        if (this.ad != null) {
            // Calls b on the ad before dropping every reference; the result is true whether or not
            // an ad was held.
            this.ad.b();
        }
        this.ad = null;
        this.rewardListener = null;
        this.playbackListener = null;
        this.displayListener = null;
        this.clickListener = null;
        return true;
    }
}
