package com.duapps.ad.video;

import android.content.Context;

/**
 * The rewarded video of a sid.
 */
public interface DuVideoAd {
    void addListener(DuVideoAdListener listener);

    void removeListener(DuVideoAdListener listener);

    void setListener(DuVideoAdListener listener);

    void clearListener();

    void load();

    /**
     * A play asked for while this is false is what AdConfig.reportError reports.
     */
    boolean isAdPlayable();

    void playAd(Context context);
}
