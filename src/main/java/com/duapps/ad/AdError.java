/*
 * Pairs a numeric code with a message for a failed ad load. The constants are shared instances, so
 * NO_FILL, for example, always carries code 1001 with "No Fill".
 */
package com.duapps.ad;

/**
 * An ad load error: a code and a message.
 */
public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError UNKNOW_ERROR = new AdError(3001, "Unknown Error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
