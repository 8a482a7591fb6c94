// Stand-in for Google Mobile Ads' InterstitialAd: loads and shows a simulated interstitial, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class InterstitialAd {
    // The SDK's "invalid request" error code, given when the ad unit id is empty.
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private volatile String adUnitId;
    private volatile AdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        post(() -> {
            loaded = ok;
            AdListener l = listener;
            if (l == null) {
                return;
            }
            if (ok) {
                l.onAdLoaded();
            } else {
                l.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Plays the ad through to its end: onAdOpened, then onAdClosed.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> {
            AdListener l = listener;
            if (l != null) {
                l.onAdOpened();
            }
        });
        post(() -> {
            AdListener l = listener;
            if (l != null) {
                l.onAdClosed();
            }
        });
    }

    // A click on the ad screen, which the real SDK takes itself: onAdLeftApplication.
    public void click() {
        post(() -> {
            AdListener l = listener;
            if (l != null) {
                l.onAdLeftApplication();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
