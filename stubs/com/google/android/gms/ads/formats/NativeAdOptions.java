package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's native ad options; it carries nothing.
 */
public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
