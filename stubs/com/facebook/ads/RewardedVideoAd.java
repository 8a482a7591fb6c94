// Stand-in for Facebook Audience Network's rewarded video ad: loads for a non-empty placement id and plays through on show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.function.Consumer;

public class RewardedVideoAd implements Ad {

    private final String placementId;
    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;
    private volatile boolean invalidated;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (TextUtils.isEmpty(placementId)) {
            post(l -> l.onError(this, new AdError(1001, "Empty placement id")));
            return;
        }
        loaded = true;
        post(l -> l.onAdLoaded(this));
    }

    public void show() {
        if (!loaded || invalidated) {
            return;
        }
        loaded = false;
        // each callback posts the next, so a click() made right after show() lands while the ad is on screen
        post(l -> l.onLoggingImpression(this), RewardedVideoAdListener::onRewardedVideoCompleted,
                RewardedVideoAdListener::onRewardedVideoClosed);
    }

    /** A click on the ad screen, which the real SDK takes from its own Activity. */
    public void click() {
        post(l -> l.onAdClicked(this));
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public void destroy() {
        listener = null;
        loaded = false;
        invalidated = true;
    }

    @SafeVarargs
    private final void post(Consumer<RewardedVideoAdListener>... callbacks) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener current = listener;
            if (current != null) {
                callbacks[0].accept(current);
            }
            if (callbacks.length > 1) {
                post(Arrays.copyOfRange(callbacks, 1, callbacks.length));
            }
        });
    }
}
