// Stand-in for MoPub's ad response: the HTTP status code and body of a request's GET.
package com.mopub.network;

public class AdResponse {

    private final int statusCode;
    private final String body;

    public AdResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
