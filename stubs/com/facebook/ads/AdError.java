// Stand-in for Facebook Audience Network's AdError: the code and message of a failed load.
package com.facebook.ads;

public final class AdError {

    /** Reported when an ad loads without a placement id: nothing can fill it. */
    static final AdError NO_PLACEMENT = new AdError(1001, "No fill: the placement id is empty");

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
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
