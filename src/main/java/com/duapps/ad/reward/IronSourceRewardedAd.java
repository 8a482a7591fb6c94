/*
 * Handle for an IronSource rewarded video bound to one placement name, created by
 * IronSourceAdLoader whenever availability turns true.
 */
package com.duapps.ad.reward;

import android.content.Context;

/**
 * ironsource激励广告
 */
public class IronSourceRewardedAd extends BaseVideoAd {
    private static final String TAG = "IronSourceRewardedAd";
    private final String placement;

    public IronSourceRewardedAd(String placement) {
        this.placement = placement;
    }

    @Override
    public final String getChannelName() {
        return "ironsource";
    }

    @Override
    public final void show(Context context, int slotId) {
        // Setting the active placement first lets RewardedVideoRouter send the open, close and
        // other show callbacks to this placement's loader; stats code 0 is reported after the SDK
        // call.
        RewardedVideoRouter.setActivePlacement(placement);
        com.ironsource.b.k.a(placement);
        AdStats.reportIronSourcePlay(context, slotId, 0);
    }

    @Override
    public final boolean isReady() {
        // Readiness comes straight from the SDK and does not depend on the placement.
        return com.ironsource.b.k.a();
    }

    @Override
    public final boolean destroy() {
        // Nothing is held to release, so it reports false.
        return false;
    }
}
