// Stand-in for Unity Ads: readies the configured placements of a game id and plays them without a network.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UnityAds {

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        SHOW_ERROR
    }

    public enum FinishState {
        COMPLETED,
        SKIPPED,
        ERROR
    }

    // The placements a game id makes ready; the first one is the default placement.
    private static List<String> placements = Arrays.asList("");
    private static final Set<String> ready = new HashSet<String>();
    private static volatile IUnityAdsListener listener;

    private UnityAds() {
    }

    /**
     * Setting of the stand-in: the placements the next initialize makes ready, the first being the default one.
     */
    public static synchronized void setPlacements(String... placementIds) {
        placements = Arrays.asList(placementIds.clone());
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityListener) {
        final List<String> toReady;
        synchronized (UnityAds.class) {
            listener = unityListener;
            if (gameId == null || gameId.isEmpty()) {
                toReady = null;
            } else {
                toReady = placements;
                ready.addAll(toReady);
            }
        }
        if (toReady == null) {
            post(() -> {
                IUnityAdsListener l = listener;
                if (l != null) {
                    l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id");
                }
            });
            return;
        }
        for (final String placementId : toReady) {
            post(() -> {
                IUnityAdsListener l = listener;
                if (l != null) {
                    l.onUnityAdsReady(placementId);
                }
            });
        }
    }

    public static void show(Activity activity) {
        show(activity, defaultPlacement());
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            post(() -> {
                IUnityAdsListener l = listener;
                if (l != null) {
                    l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready: " + placementId);
                }
            });
            return;
        }
        // Unity placements refill: the placement stays ready after it plays, and is announced ready again.
        post(() -> {
            IUnityAdsListener l = listener;
            if (l != null) {
                l.onUnityAdsStart(placementId);
            }
        });
        post(() -> {
            IUnityAdsListener l = listener;
            if (l != null) {
                l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                l.onUnityAdsReady(placementId);
            }
        });
    }

    public static boolean isReady() {
        return isReady(defaultPlacement());
    }

    public static synchronized boolean isReady(String placementId) {
        return placementId != null && ready.contains(placementId);
    }

    private static synchronized String defaultPlacement() {
        return placements.isEmpty() ? null : placements.get(0);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
