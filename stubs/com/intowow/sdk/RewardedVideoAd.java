// Stand-in for Intowow's rewarded video ad: loads for a non-empty placement and plays through to its end without a network.
package com.intowow.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RewardedVideoAd implements Ad {

    public interface RewardedVideoAdListener {
        void onAdLoaded(Ad ad);

        void onAdImpression(Ad ad);

        void onAdClicked(Ad ad);

        void onError(Ad ad, AdError adError);

        void onAdMute(Ad ad);

        void onAdUnmute(Ad ad);

        void onVideoStart(Ad ad);

        void onRewarded(Ad ad);

        void onVideoEnd(Ad ad);

        void onVideoProgress(Ad ad, int percentage, int totalMillSec);

        void onRewardedVideoDisplayed(Ad ad);

        void onRewardedVideoDismissed(Ad ad);
    }

    /** Error code of a load with an empty placement. */
    private static final int ERROR_NO_PLACEMENT = 1;
    /** Total duration, in milliseconds, of the stand-in's video. */
    private static final int VIDEO_MILLIS = 30000;

    private final String placementId;
    private volatile RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores timeoutMillis and requestInfo and makes no request, so any non-empty placement loads
     * at once; the real SDK fetches the ad over the network.
     */
    public synchronized void loadAd(long timeoutMillis, RequestInfo requestInfo) {
        if (placementId == null || placementId.isEmpty()) {
            final AdError error = new AdError(ERROR_NO_PLACEMENT);
            fire(l -> l.onError(this, error));
            return;
        }
        loaded = true;
        fire(l -> l.onAdLoaded(this));
    }

    public synchronized boolean isValid() {
        return loaded && !shown && !destroyed;
    }

    public synchronized void show() {
        if (!isValid()) {
            return;
        }
        shown = true;
        // each callback posts the next, so a click() made right after show() lands while the ad is on screen
        List<Call> calls = new ArrayList<>();
        calls.add(l -> l.onRewardedVideoDisplayed(this));
        calls.add(l -> l.onAdImpression(this));
        calls.add(l -> l.onVideoStart(this));
        for (int percentage = 25; percentage <= 100; percentage += 25) {
            final int p = percentage;
            calls.add(l -> l.onVideoProgress(this, p, VIDEO_MILLIS));
        }
        calls.add(l -> l.onVideoEnd(this));
        calls.add(l -> l.onRewarded(this));
        calls.add(l -> l.onRewardedVideoDismissed(this));
        fire(calls.toArray(new Call[0]));
    }

    /**
     * Click of the stand-in, which the real SDK takes from its own ad screen: fires onAdClicked.
     */
    public void click() {
        fire(l -> l.onAdClicked(this));
    }

    public synchronized void destroy() {
        destroyed = true;
    }

    private interface Call {
        void on(RewardedVideoAdListener listener);
    }

    private void fire(final Call... calls) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener l = listener;
            if (l != null) {
                calls[0].on(l);
            }
            if (calls.length > 1) {
                fire(Arrays.copyOfRange(calls, 1, calls.length));
            }
        });
    }
}
