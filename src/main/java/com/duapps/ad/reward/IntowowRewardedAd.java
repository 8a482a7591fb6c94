/*
 * Wraps an intowow RewardedVideoAd as a BaseVideoAd: show plays it and reports the play, isReady
 * checks that it is present and valid, and destroy releases it.
 */
package com.duapps.ad.reward;

import android.content.Context;

import com.intowow.sdk.RewardedVideoAd;

/**
 * intowow激励广告
 */
public final class IntowowRewardedAd extends BaseVideoAd {
    private RewardedVideoAd rewardedVideoAd;

    public IntowowRewardedAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    @Override
    public String getChannelName() {
        return "intowow";
    }

    @Override
    public void show(Context context, int slotId) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
            // The play is reported only when a non-null ad was shown, with 0 as the last argument.
            AdStats.reportIntowowPlay(context, slotId, 0);
        }
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isValid();
    }

    @Override
    public boolean destroy() {
        rewardedVideoAd.destroy();
        // Clearing the reference makes later isReady calls return false and show calls do nothing.
        rewardedVideoAd = null;
        return false;
    }
}
