/*
 * Routes IronSource rewarded-video callbacks to IronSourceAdLoader instances keyed by placement
 * name. All state is static, so every loader shares one listener object, one map and one active
 * placement. Show callbacks go to the loader of the placement set by setActivePlacement, while
 * reward and click callbacks go to the loader matching the placement in the callback. Each falls
 * back to every registered loader when no match exists, and availability always goes to all of
 * them. SDK setup happens lazily in the lifecycle callbacks that the first registerListener call
 * installs.
 */
package com.duapps.ad.reward;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * rewarded video广告回调分发类
 */
public class RewardedVideoRouter {
    private static final String TAG = "RewardedVideoRouter";
    /**
     * Set after SDK setup in onActivityCreated and never cleared, so setup runs once per process.
     */
    private static boolean initialized;
    /**
     * Ensures the lifecycle callbacks are installed only once, however many loaders register.
     */
    private static boolean lifecycleRegistered;
    /**
     * One loader per placement; registering the same placement again replaces the earlier loader.
     */
    private static Map<String, IronSourceAdLoader> listeners = new HashMap<>();
    /**
     * Set by IronSourceRewardedAd.show and kept after the show ends, until the next show replaces
     * it.
     */
    private static String activePlacement;

    /**
     * Passed to the SDK in onActivityCreated, and turns each callback into a call on the matching
     * loader's adListener.
     */
    private static com.ironsource.b.f.s ironSourceListener = new com.ironsource.b.f.s() {
        @Override
        public void onRewardedVideoAdShowFailed(com.ironsource.b.d.b ironSourceError) {
            if (listeners == null) {
                return;
            }
            if (listeners.isEmpty()) {
                return;
            }
            // With active placement "A" registered, only A's loader gets the call. If it is empty
            // or unregistered, every loader gets it.
            if (!TextUtils.isEmpty(activePlacement)) {
                IronSourceAdLoader l = listeners.get(activePlacement);
                if (l != null) {
                    l.adListener.onRewardedVideoAdShowFailed(ironSourceError);
                    return;
                }
            }
            for (Map.Entry<String, IronSourceAdLoader> entry : listeners.entrySet()) {
                IronSourceAdLoader l = entry.getValue();
                if (l != null) {
                    l.adListener.onRewardedVideoAdShowFailed(ironSourceError);
                }
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            if (listeners == null) {
                return;
            }
            if (listeners.isEmpty()) {
                return;
            }
            if (!TextUtils.isEmpty(activePlacement)) {
                IronSourceAdLoader l = listeners.get(activePlacement);
                if (l != null) {
                    l.adListener.onRewardedVideoAdStarted();
                    return;
                }
            }
            for (Map.Entry<String, IronSourceAdLoader> entry : listeners.entrySet()) {
                IronSourceAdLoader l = entry.getValue();
                if (l != null) {
                    l.adListener.onRewardedVideoAdStarted();
                }
            }
        }

        @Override
        public void onRewardedVideoAdEnded() {
            if (listeners == null) {
                return;
            }
            if (listeners.isEmpty()) {
                return;
            }
            if (!TextUtils.isEmpty(activePlacement)) {
                IronSourceAdLoader l = listeners.get(activePlacement);
                if (l != null) {
                    l.adListener.onRewardedVideoAdEnded();
                    return;
                }
            }
            for (Map.Entry<String, IronSourceAdLoader> entry : listeners.entrySet()) {
                IronSourceAdLoader l = entry.getValue();
                if (l != null) {
                    l.adListener.onRewardedVideoAdEnded();
                }
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(com.ironsource.b.e.k placement) {
            // Routing uses the placement in the callback (its b() value), not activePlacement.
            final String placementName = placement.b();
            if (listeners == null) {
                return;
            }
            if (listeners.isEmpty()) {
                return;
            }
            IronSourceAdLoader l = listeners.get(placementName);
            if (l != null) {
                l.adListener.onRewardedVideoAdRewarded(placement);
            } else {
                for (Map.Entry<String, IronSourceAdLoader> entry : listeners.entrySet()) {
                    l = entry.getValue();
                    if (l != null) {
                        l.adListener.onRewardedVideoAdRewarded(placement);
                    }
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (listeners == null) {
                return;
            }
            if (listeners.isEmpty()) {
                return;
            }
            if (!TextUtils.isEmpty(activePlacement)) {
                IronSourceAdLoader l = listeners.get(activePlacement);
                if (l != null) {
                    l.adListener.onRewardedVideoAdOpened();
                    return;
                }
            }
            for (Map.Entry<String, IronSourceAdLoader> entry : listeners.entrySet()) {
                IronSourceAdLoader l = entry.getValue();
                if (l != null) {
                    l.adListener.onRewardedVideoAdOpened();
                }
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (listeners == null) {
                return;
            }
            if (listeners.isEmpty()) {
                return;
            }
            if (!TextUtils.isEmpty(activePlacement)) {
                IronSourceAdLoader l = listeners.get(activePlacement);
                if (l != null) {
                    l.adListener.onRewardedVideoAdClosed();
                    return;
                }
            }
            for (Map.Entry<String, IronSourceAdLoader> entry : listeners.entrySet()) {
                IronSourceAdLoader l = entry.getValue();
                if (l != null) {
                    l.adListener.onRewardedVideoAdClosed();
                }
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            if (listeners == null) {
                return;
            }
            if (listeners.isEmpty()) {
                return;
            }
            // Every loader receives availability, and each one posts a loaded ad carrying its own
            // placement.
            for (Map.Entry<String, IronSourceAdLoader> entry : listeners.entrySet()) {
                IronSourceAdLoader l = entry.getValue();
                if (l != null) {
                    l.adListener.onRewardedVideoAvailabilityChanged(available);
                }
            }
        }

        @Override
        public void onRewardedVideoAdClicked(com.ironsource.b.e.k placement) {
            // Clicks are matched like rewards: by the callback's placement, falling back to every
            // loader.
            final String placementName = placement.b();
            if (listeners == null) {
                return;
            }
            if (listeners.isEmpty()) {
                return;
            }
            IronSourceAdLoader l = listeners.get(placementName);
            if (l != null) {
                l.adListener.onRewardedVideoAdClicked(placement);
            } else {
                for (Map.Entry<String, IronSourceAdLoader> entry : listeners.entrySet()) {
                    l = entry.getValue();
                    if (l != null) {
                        l.adListener.onRewardedVideoAdClicked(placement);
                    }
                }
            }
        }
    };

    public static void registerListener(IronSourceAdLoader listener, String placement) {
        // Installed on the first call even when the placement is empty, because this runs before
        // the empty check.
        if (!lifecycleRegistered) {
            LifecycleDispatcher.getInstance().registerCallbacks(lifecycleCallbacks);
            lifecycleRegistered = true;
        }
        if (TextUtils.isEmpty(placement)) {
            return;
        }
        // A null listener is ignored, so the map holds no null loaders from this method.
        if (listener != null && !TextUtils.isEmpty(placement)) {
            listeners.put(placement, listener);
        }
    }

    public static void setActivePlacement(String placement) {
        activePlacement = placement;
    }

    /**
     * 监听Activity生命周期回调
     */
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Setup waits for the first activity created after registration, so activities created
            // earlier never trigger it.
            if (initialized) {
                return;
            }
            Context context = activity.getApplicationContext();
            String appKey = AdConfig.getIronSourceAppKey();
            // Installs a log listener that discards all SDK log output.
            com.ironsource.b.k.a(new com.ironsource.b.d.e() {
                @Override
                public void onLog(com.ironsource.b.d.c.a level, String format, int i) {
                    // SDK log output is ignored
                }
            });
            // Passes the activity, the app key from AdConfig and REWARDED_VIDEO, then passes
            // ironSourceListener to com.ironsource.b.k.a.
            com.ironsource.b.k.a(activity, appKey, com.ironsource.b.k.a.REWARDED_VIDEO);
            com.ironsource.b.k.a(ironSourceListener);
            initialized = true;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Activities that are instances of com.ironsource.c.d.a are skipped. Every other
            // resumed activity goes to k.a, and every other paused one to k.b.
            if (activity instanceof com.ironsource.c.d.a) {
                return;
            }
            com.ironsource.b.k.a(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof com.ironsource.c.d.a) {
                return;
            }
            com.ironsource.b.k.b(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


}
