/*
 * Wraps a Facebook RewardedVideoAd as a BaseVideoAd, passing readiness checks, display and
 * teardown to it, and logging each display through AdStats.
 */
package com.duapps.ad.reward;

import android.content.Context;

import com.facebook.ads.RewardedVideoAd;

public final class FacebookRewardAd extends BaseVideoAd {
   private final RewardedVideoAd rewardedAd;

   public FacebookRewardAd(RewardedVideoAd rewardedAd) {
      this.rewardedAd = rewardedAd;
   }

   @Override
   public final String getChannelName() {
      return "facebook";
   }

   @Override
   public final void show(Context context, int slotId) {
      rewardedAd.show();
      AdStats.reportShow(context, slotId, 0);
   }

   @Override
   public final boolean isReady() {
      // True only when an ad has loaded and has not since been invalidated.
      return rewardedAd.isAdLoaded() && !rewardedAd.isAdInvalidated();
   }

   @Override
   public final boolean destroy() {
      rewardedAd.destroy();
      // Returns false on every call, after the wrapped ad is destroyed.
      return false;
   }
}
