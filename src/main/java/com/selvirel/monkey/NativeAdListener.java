package com.selvirel.monkey;

/**
 * Hears the outcome of a NativeAdRequest, always on the main thread.
 */
public interface NativeAdListener {
    void onAdLoaded(AdResponse adResponse);
    void onAdRequestFailed(AdResponse adResponse, ResultCode resultCode, String message);
    void onAdExpanded();
    void onAdCollapsed();
    void onAdClicked(AdResponse adResponse);
}
