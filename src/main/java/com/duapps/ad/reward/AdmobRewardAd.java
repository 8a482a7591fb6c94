/*
 * Adapts an AdMob rewarded video ad to the VideoAd interface and logs each play through AdStats.
 * After destroy clears the wrapped ad, isReady returns false and show does nothing.
 */
package com.duapps.ad.reward;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class AdmobRewardAd implements VideoAd {
    private RewardedVideoAd rewardedVideoAd;
    
    public AdmobRewardAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }
    
    @Override
    public final String getChannelName() {
        return "admobv";
    }
    
    @Override
    public final void show(Context context, int slotId) {
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.show();
            AdStats.recordPlay(context, slotId, 0);
        }
    }
    
    @Override
    public final boolean isReady() {
        // Both checks are needed: an ad that is still loading is wrapped but not yet ready.
        return this.rewardedVideoAd != null && this.rewardedVideoAd.isLoaded();
    }
    
    @Override
    public final boolean destroy() {
        this.rewardedVideoAd.destroy(AdConfig.getContext());
        this.rewardedVideoAd = null;
        return true;
    }
}
