/*
 * Sends a MoPub ad's click URL as a native AdRequest for the ad's unit id on the MoPub request
 * queue. The outcome is only logged; nothing is retried or passed back.
 */
package com.duapps.ad.mopub.report2;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.mopub.model.MPData;
import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

/**
 * Requests a MoPub ad's click tracker.
 */
public class MopubClickTask implements Runnable {
    private static final String TAG = "MopubClickTask";
    private final Context context;
    private final MPData mpData;

    public MopubClickTask(Context context, MPData mpData) {
        this.context = context;
        this.mpData = mpData;
    }

    @Override
    public void run() {
        final String url = mpData.clickUrl;
        // An ad without a click URL has no tracker to request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The request runs asynchronously on the Volley queue, so run returns before the answer
        // arrives and the listener is called later.
        Networking.getRequestQueue(context).add(new AdRequest(url, AdFormat.NATIVE, mpData.adUnitId, context, new AdRequest.Listener() {
            @Override
            public void onSuccess(AdResponse response) {
                LogHelper.d(TAG, "Mopub click reported: " + url);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.d(TAG, "Mopub click fail to report: " + url);
            }
        }));
    }
}
