package com.duapps.ad;

/**
 * Stand-in for DuAd's native ad listener.
 */
public interface DuAdListener {
    void onError(DuNativeAd duNativeAd, AdError adError);

    void onAdLoaded(DuNativeAd duNativeAd);

    void onClick(DuNativeAd duNativeAd);
}
