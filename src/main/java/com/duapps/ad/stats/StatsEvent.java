package com.duapps.ad.stats;

import com.duapps.ad.mopub.model.MPData;

/**
 * A MoPub ad's impression or click, as reported.
 */
public class StatsEvent {
    final String adUnitId;
    final String title;

    public StatsEvent(MPData data) {
        adUnitId = data == null ? null : data.adUnitId;
        title = data == null ? null : data.title;
    }
}
