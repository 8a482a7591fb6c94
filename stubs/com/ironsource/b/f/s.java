// Stand-in for IronSource's rewarded video listener (obfuscated as f.s).
package com.ironsource.b.f;

import com.ironsource.b.d.b;
import com.ironsource.b.e.k;

public interface s {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded(k placement);

    void onRewardedVideoAdShowFailed(b error);

    void onRewardedVideoAdClicked(k placement);
}
