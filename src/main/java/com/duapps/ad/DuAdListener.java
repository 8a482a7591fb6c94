/*
 * Callbacks of a native ad: loaded, failed with an AdError, clicked.
 */
package com.duapps.ad;

public interface DuAdListener {
    void onAdLoaded(DuNativeAd ad);

    void onError(DuNativeAd ad, AdError error);

    void onClick(DuNativeAd ad);
}
