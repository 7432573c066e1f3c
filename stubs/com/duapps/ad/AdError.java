/*
 * A plain code-and-message holder.
 */
package com.duapps.ad;

/**
 * Stand-in for DuAd's error.
 */
public class AdError {
    static final int INVALID_PLACEMENT = 1000;

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
