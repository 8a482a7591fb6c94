// Stand-in for MoPub's ad request: a URL to GET and the listener that hears the outcome.
package com.mopub.network;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.volley.VolleyError;

public class AdRequest {

    public interface Listener {
        void onSuccess(AdResponse response);

        void onErrorResponse(VolleyError error);
    }

    private final String url;
    private final Listener listener;

    public AdRequest(String url, AdFormat adFormat, String adUnitId, Context context, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public Listener getListener() {
        return listener;
    }
}
