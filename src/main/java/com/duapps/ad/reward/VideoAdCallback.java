/*
 * Receives a video ad's start, error, end result and readiness to play.
 */
package com.duapps.ad.reward;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

public interface VideoAdCallback {
    void onStart();

    void onError(AdError error);

    void onEnd(AdResult result);

    void onPlayable();
}
