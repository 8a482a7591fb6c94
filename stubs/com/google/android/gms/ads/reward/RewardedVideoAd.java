// Stand-in for Google Mobile Ads' RewardedVideoAd: loads and plays a simulated rewarded video, no network.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.function.Consumer;

public final class RewardedVideoAd {
    // The SDK's "invalid request" error code, given when the ad unit id is empty.
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = ok;
            RewardedVideoAdListener l = listener;
            if (l == null) {
                return;
            }
            if (ok) {
                l.onRewardedVideoAdLoaded();
            } else {
                l.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Plays the video through to its end: opened, started, completed, rewarded, closed.
    // Each callback posts the next, so a click() made right after this call lands while the ad is on screen.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(RewardedVideoAdListener::onRewardedVideoAdOpened,
                RewardedVideoAdListener::onRewardedVideoStarted,
                RewardedVideoAdListener::onRewardedVideoCompleted,
                l -> l.onRewarded(new RewardItem("coins", 1)),
                RewardedVideoAdListener::onRewardedVideoAdClosed);
    }

    // A click on the video screen, which the real SDK takes itself: onRewardedVideoAdLeftApplication.
    public void click() {
        post(RewardedVideoAdListener::onRewardedVideoAdLeftApplication);
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    // Runs the first callback on the main looper with the listener set at that time, if any, then posts the rest.
    @SafeVarargs
    private final void post(Consumer<RewardedVideoAdListener>... callbacks) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener l = listener;
            if (l != null) {
                callbacks[0].accept(l);
            }
            if (callbacks.length > 1) {
                post(Arrays.copyOfRange(callbacks, 1, callbacks.length));
            }
        });
    }
}
