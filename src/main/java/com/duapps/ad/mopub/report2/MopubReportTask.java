/*
 * Wraps one impression report as a Runnable that can run on any thread. The constructor copies the
 * ad unit id and impression URLs from MPData into a new ImpressionData. run() then hands that data
 * to an ImpressionReporter built on the stored context.
 */
package com.duapps.ad.mopub.report2;

import android.content.Context;

import com.duapps.ad.mopub.model.ImpressionData;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.report.ImpressionReporter;

public class MopubReportTask implements Runnable {
    private Context context = null;
    private ImpressionData impressionData = null;

    public MopubReportTask(Context context, MPData mpData) {
        if (mpData != null) {
            // When mpData or context is null, both fields keep their null values, and run() passes
            // them on unchanged.
            if (context == null) {
                return;
            }
            this.context = context;
            impressionData = new ImpressionData();
            impressionData.adUnitId = mpData.adUnitId;
            impressionData.impressionUrls = mpData.impressionUrls;
        }
    }

    @Override
    public void run() {
        // A new reporter is built on every execution, so no reporter state carries over between
        // runs.
        ImpressionReporter impressionReporter = new ImpressionReporter(context);
        impressionReporter.report(impressionData);
    }
}
