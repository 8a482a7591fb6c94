package com.duapps.ad;

/**
 * What happens to a shown ad.
 */
public interface DuAdDataCallBack {
    void onAdDisplayed();

    void onAdDismissed();

    void onAdClick();
}
