/*
 * Requests one native ad for a MoPub unit and turns the answer into MPData or an AdError. Each
 * answer is reported once to the load stats with its code and elapsed time, then handed to the
 * callback. The callback gets onSuccess with the HTTP status and the data, or onFail with the
 * error's code and message.
 */
package com.duapps.ad.mopub.report2;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.stats.AdStats;
import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests one native ad of a unit from the MoPub server (the config's "mopubUrl").
 */
public class MopubRequestTask implements Runnable {
    private final Context context;
    private final String adUnitId;
    private final int sid;
    private final AdLoadCallback<MPData> callback;

    public MopubRequestTask(Context context, String adUnitId, int sid, AdLoadCallback<MPData> callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.sid = sid;
        this.callback = callback;
    }

    @Override
    public void run() {
        // elapsedRealtime is monotonic, so the reported load time is unaffected by changes to the
        // wall clock.
        final long start = SystemClock.elapsedRealtime();
        // The unit id is URL-encoded, so the id "a b" is sent as "?id=a%20b".
        String url = DuAdNetwork.getConfig().optString("mopubUrl") + "?id=" + Uri.encode(adUnitId);
        Networking.getRequestQueue(context).add(new AdRequest(url, AdFormat.NATIVE, adUnitId, context, new AdRequest.Listener() {
            @Override
            public void onSuccess(AdResponse response) {
                MPData data = null;
                try {
                    data = new MPData(adUnitId, new JSONObject(response.getBody()));
                } catch (JSONException e) {
                    // not an ad: answered as no fill below
                }
                // A body that is not JSON, an ad without a title or one already an hour old is
                // reported as no fill (1001), not as a network error.
                if (data == null || !data.isValid()) {
                    fail(AdError.NO_FILL, start);
                    return;
                }
                // Success is reported with load code 200, whatever HTTP status the response
                // carried.
                AdStats.reportLoadResult(context, sid, 200, SystemClock.elapsedRealtime() - start);
                callback.onSuccess(response.getStatusCode(), data);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure is reported as a network error (1000).
                fail(AdError.NETWORK_ERROR, start);
            }
        }));
    }

    /**
     * The stats are reported before the callback, so they record the result even if the callback
     * throws.
     */
    private void fail(AdError error, long start) {
        AdStats.reportLoadResult(context, sid, error.getErrorCode(), SystemClock.elapsedRealtime() - start);
        callback.onFail(error.getErrorCode(), error.getErrorMessage());
    }
}
