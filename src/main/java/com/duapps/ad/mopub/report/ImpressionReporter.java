/*
 * Sends MoPub impression pings for one ImpressionData, queueing one MoPub network request per URL
 * in its impressionUrls array. Results are only logged.
 */
package com.duapps.ad.mopub.report;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.mopub.model.ImpressionData;
import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上报Mopub展示数据
 */
public class ImpressionReporter {
    private static final String TAG ="ImpressionReporter";
    private Context context = null;

    public ImpressionReporter(Context context) {
        this.context = context;
    }

    private void sendRequest(ImpressionData data, String requestUrl) {
        // Each URL becomes its own NATIVE AdRequest, tagged with the data's ad unit id; success
        // and error are only logged, with no retry.
        AdRequest req = new AdRequest(requestUrl, AdFormat.NATIVE, data.adUnitId, context, new AdRequest.Listener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.d(TAG, "Mopub Impression fail to report requestURL: " + requestUrl);
            }

            @Override
            public void onSuccess(AdResponse response) {
                LogHelper.d(TAG, "Mopub Impression success to report requestURL: " + requestUrl);
            }

        });
        Networking.getRequestQueue(context).add(req);
    }

    private void dispatchImpression(ImpressionData data) {
        // Data without impressionUrls, or no network, ends in a log line and nothing is sent.
        if (null != data && null != data.impressionUrls) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                int num = 0;
                JSONArray urls = data.impressionUrls;
                // A JSONException stops the loop at the bad entry; URLs before it have already
                // been queued.
                try {
                    for (num = 0; num < urls.length(); num++) {
                        String requestUrl = urls.getString(num);
                        LogHelper.d(TAG, "Mopub Impression requestURL: " + requestUrl);
                        sendRequest(data, requestUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                LogHelper.d(TAG, "Mopub MopubImpressionReporter.taskRequest(), 上报MoPub展示无网络!");
            }
        } else {
            LogHelper.d(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub展示数据异常!");
        }
    }

    public void report(ImpressionData data) {
        // Null data is dropped here without a log, before dispatchImpression's own check could log
        // it.
        if (data == null) {
            return;
        }
        dispatchImpression(data);
    }
}
