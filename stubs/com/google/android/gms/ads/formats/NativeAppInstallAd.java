package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's app-install native ad: the ad that the stand-in loader fills with.
 */
public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
