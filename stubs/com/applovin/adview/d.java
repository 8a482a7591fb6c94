// Stand-in for AppLovin's incentivized (rewarded video) ad (obfuscated as adview.d): one simulated ad per instance, no network.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.c.a;
import com.applovin.c.b;
import com.applovin.c.e;
import com.applovin.c.j;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class d {

    private static final int NO_ZONE_CODE = 204;

    private final String zoneId;
    private final boolean defaultZone;
    private volatile a loadedAd;
    private volatile a shownAd;
    private volatile b shownClickListener;

    private d(String zoneId, boolean defaultZone) {
        this.zoneId = zoneId;
        this.defaultZone = defaultZone;
    }

    /** An ad for the default zone. */
    public static d a(Context context) {
        return new d(null, true);
    }

    /** An ad for the given zone; an empty zone id fails to load. */
    public static d a(String zoneId, AppLovinSdk sdk) {
        return new d(zoneId, false);
    }

    /** Preloads: adReceived for the default zone or a non-empty zone id, failedToReceiveAd otherwise. */
    public void a(final com.applovin.c.d listener) {
        final boolean ok = defaultZone || !TextUtils.isEmpty(zoneId);
        main(() -> {
            if (ok) {
                a ad = new a(zoneId);
                loadedAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            } else if (listener != null) {
                listener.failedToReceiveAd(NO_ZONE_CODE);
            }
        });
    }

    public boolean a() {
        return loadedAd != null;
    }

    /** Dismiss: drops the loaded ad. */
    public void b() {
        loadedAd = null;
    }

    /**
     * Shows the loaded ad through to its end: adDisplayed, videoPlaybackBegan, videoPlaybackEnded(100%, fully watched),
     * userRewardVerified, adHidden; the ad is then no longer ready. Does nothing if no ad is loaded.
     * Each callback posts the next, so a click() made right after this call lands while the ad is on screen.
     */
    public void a(Context context, final e rewardListener, final j videoListener,
                  final com.applovin.c.c displayListener, final b clickListener) {
        final a ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        shownAd = ad;
        shownClickListener = clickListener;
        final Map<String, String> reward = new HashMap<>();
        reward.put("currency", "coins");
        reward.put("amount", "1");
        chain(new Runnable[] {
                () -> {
                    if (displayListener != null) {
                        displayListener.adDisplayed(ad);
                    }
                },
                () -> {
                    if (videoListener != null) {
                        videoListener.videoPlaybackBegan(ad);
                    }
                },
                () -> {
                    if (videoListener != null) {
                        // Always reports a full view in this stub, whatever was played; the real
                        // SDK reports the share actually viewed.
                        videoListener.videoPlaybackEnded(ad, 100.0, true);
                    }
                },
                () -> {
                    if (rewardListener != null) {
                        rewardListener.userRewardVerified(ad, reward);
                    }
                },
                () -> {
                    if (displayListener != null) {
                        displayListener.adHidden(ad);
                    }
                }
        }, 0);
    }

    /** A click on the ad screen, which the real SDK takes from its own Activity: adClicked on the last show's click listener. */
    public void click() {
        final a ad = shownAd;
        final b listener = shownClickListener;
        if (ad == null || listener == null) {
            return;
        }
        main(() -> listener.adClicked(ad));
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
