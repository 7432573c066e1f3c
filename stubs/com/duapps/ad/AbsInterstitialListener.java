package com.duapps.ad;

/**
 * Stand-in for DuAd's interstitial listener (an ad service, not rebuilt).
 */
public abstract class AbsInterstitialListener {
    public abstract void onAdReceive();

    public abstract void onAdFail(int errorCode);

    public abstract void onAdClicked();
}
