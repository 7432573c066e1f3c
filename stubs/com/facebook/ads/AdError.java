package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network error: a() is the code, b() the message.
 */
public class AdError {
    public static final AdError b = new AdError(1001, "No fill");
    public static final AdError c = new AdError(1002, "Invalid placement id");
    public static final AdError e = new AdError(2001, "Internal error");
    public static final AdError h = new AdError(1011, "Invalid request");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
