/*
 * Shows Vungle video ads for one placement id through the VunglePub singleton and reports
 * readiness from the SDK's playability check.
 */
package com.duapps.ad.reward;

import android.content.Context;

import com.vungle.publisher.VunglePub;

public final class VungleAdProvider extends BaseVideoAd {

    private final String placementId;

    public VungleAdProvider(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public final String getChannelName() {
        return "vungle";
    }

    @Override
    public final void show(Context context, int slot) {
        // Passes no per-play config. The play is recorded right after the call, whatever the
        // outcome.
        VunglePub.getInstance().playAd(placementId, null);
        AdStats.recordVunglePlay(context, slot, 0);
    }

    @Override
    public final boolean isReady() {
        return VunglePub.getInstance().isAdPlayable(placementId);
    }

    @Override
    public final boolean destroy() {
        return false;
    }
}
