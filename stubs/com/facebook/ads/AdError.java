/*
 * Errors made of a code and a message, with fixed constants.
 */
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network error: a code and a message.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    public static final AdError LOAD_TOO_FREQUENTLY = new AdError(1002, "Ad was loaded too frequently");
    public static final AdError INTERNAL_ERROR = new AdError(2001, "Internal error");
    public static final AdError MISSING_PROPERTIES = new AdError(2002, "Missing properties");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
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
