// Stand-in for Intowow's ad error: the code the stand-in's onError carries.
package com.intowow.sdk;

public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
