package com.daldato.outerads.ad.interstitial;

/**
 * Hears that the interstitial ad is shown.
 */
public interface OnAdCallBack {
    void onAdLoaded();
}
