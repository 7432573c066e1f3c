package com.selvirel.monkey;

/**
 * Hears the outcome of an AdView's load, always on the main thread.
 */
public interface AdListener {
    void onAdLoaded(AdView adView);
    void onAdRequestFailed(AdView adView, ResultCode code, String message);
    void onAdExpanded(AdView adView);
    void onAdCollapsed(AdView adView);
    void onAdClicked(AdView adView);
}
