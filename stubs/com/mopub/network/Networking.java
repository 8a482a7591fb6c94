// Stand-in for MoPub's networking entry point: hands out the one shared request queue.
package com.mopub.network;

import android.content.Context;

public class Networking {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue();
        }
        return requestQueue;
    }
}
