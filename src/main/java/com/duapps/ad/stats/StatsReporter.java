/*
 * Sends a MoPub click record through AdEventStats.reportMopubEvent, using the Context given at
 * construction.
 */
package com.duapps.ad.stats;

import android.content.Context;

/**
 * Reports of clicks on MoPub ads.
 */
public class StatsReporter {
    private final Context context;

    public StatsReporter(Context context) {
        this.context = context;
    }

    public void report(StatsEvent event) {
        AdEventStats.reportMopubEvent(context, "click", event);
    }
}
