package com.duapps.ad.video;

import android.os.Bundle;

/**
 * How a rewarded video ended.
 */
public class AdResult {
    public final boolean rewarded;
    public final boolean clicked;
    // what the channel says of the reward, null when it says nothing
    public final Bundle rewardData;

    /**
     * For channels that say nothing of the reward; rewardData is then null.
     */
    public AdResult(boolean rewarded, boolean clicked) {
        this(rewarded, clicked, null);
    }

    public AdResult(boolean rewarded, boolean clicked, Bundle rewardData) {
        this.rewarded = rewarded;
        this.clicked = clicked;
        this.rewardData = rewardData;
    }
}
