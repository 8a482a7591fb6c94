/*
 * Listener for a video ad's start, error, end result and playable state.
 */
package com.duapps.ad.video;

import com.duapps.ad.AdError;

public interface DuVideoAdListener {
    void onAdStart();

    void onAdError(AdError error);

    void onAdEnd(AdResult result);

    void onAdPlayable();
}
