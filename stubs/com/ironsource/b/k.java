// Stand-in for IronSource's SDK entry point (obfuscated as k): one simulated rewarded video, no network.
package com.ironsource.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.b.d.b;
import com.ironsource.b.d.c;
import com.ironsource.b.f.s;

import java.util.function.Consumer;

public final class k {

    private static final int NO_VIDEO_CODE = 1;
    private static final String REWARD_NAME = "Virtual Item";
    private static final int REWARD_AMOUNT = 1;

    private static volatile s listener;
    private static volatile com.ironsource.b.d.e logListener;
    private static volatile boolean available;

    private k() {
    }

    public enum a {
        REWARDED_VIDEO
    }

    /** Init: a non-empty app key makes the video available, an empty one reports it unavailable. */
    public static void a(Activity activity, String appKey, a... adUnits) {
        final boolean ok = !TextUtils.isEmpty(appKey);
        log(ok ? "init with app key " + appKey : "init without app key");
        // Posted, and the listener read at delivery, so a listener set right after init still hears it.
        main(() -> setAvailable(ok));
    }

    public static void a(s rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void a(com.ironsource.b.d.e logListener) {
        k.logListener = logListener;
    }

    /** Activity resume; nothing to do here. */
    public static void a(Activity activity) {
    }

    /** Activity pause; nothing to do here. */
    public static void b(Activity activity) {
    }

    public static boolean a() {
        return available;
    }

    /**
     * Shows the video through to its end: opened, started, ended, rewarded, closed, then unavailable, then available again.
     * Each callback posts the next, so a click() made right after this call lands while the ad is on screen.
     */
    public static void a(String placementName) {
        if (!available) {
            main(fire(l -> l.onRewardedVideoAdShowFailed(new b(NO_VIDEO_CODE, "No rewarded video available"))));
            return;
        }
        available = false;
        final com.ironsource.b.e.k placement = placement(placementName);
        chain(new Runnable[] {
                fire(s::onRewardedVideoAdOpened),
                fire(s::onRewardedVideoAdStarted),
                fire(s::onRewardedVideoAdEnded),
                fire(l -> l.onRewardedVideoAdRewarded(placement)),
                fire(s::onRewardedVideoAdClosed),
                () -> setAvailable(false),
                () -> setAvailable(true)
        }, 0);
    }

    /** A click on the ad screen, which the real SDK takes from its own Activity. */
    public static void click(String placementName) {
        final com.ironsource.b.e.k placement = placement(placementName);
        main(fire(l -> l.onRewardedVideoAdClicked(placement)));
    }

    private static com.ironsource.b.e.k placement(String placementName) {
        // Reward name and amount are fixed here for every placement; the real SDK takes them from
        // each placement's server-side settings.
        return new com.ironsource.b.e.k(placementName, REWARD_NAME, REWARD_AMOUNT);
    }

    private static void setAvailable(boolean value) {
        available = value;
        fire(l -> l.onRewardedVideoAvailabilityChanged(value)).run();
    }

    private static void log(String message) {
        main(() -> {
            com.ironsource.b.d.e current = logListener;
            if (current != null) {
                current.onLog(c.a.API, message, 1);
            }
        });
    }

    private static Runnable fire(Consumer<s> callback) {
        return () -> {
            s current = listener;
            if (current != null) {
                callback.accept(current);
            }
        };
    }

    private static void chain(Runnable[] steps, int index) {
        if (index < steps.length) {
            main(() -> {
                steps[index].run();
                chain(steps, index + 1);
            });
        }
    }

    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
