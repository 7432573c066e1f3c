package com.selvirel.monkey;

/**
 * The kind of ad a request or view asks for.
 */
public enum MediaType {
    INTERSTITIAL, NATIVE, BANNER;
}
