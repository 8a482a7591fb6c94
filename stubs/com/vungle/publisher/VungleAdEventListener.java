// Stand-in for Vungle's ad event listener: the load and play callbacks the stand-in VunglePub fires on the main looper.
package com.vungle.publisher;

public interface VungleAdEventListener {
    void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable);

    void onAdStart(String placementReferenceId);

    void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onUnableToPlayAd(String placementReferenceId, String reason);
}
