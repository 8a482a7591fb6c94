// Stand-in for MoPub's Volley error: the failure handed to a request's error callback.
package com.mopub.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
