package com.selvirel.monkey;

import android.content.Context;

/**
 * An interstitial ad view; it shows the network's own interstitial.
 */
public class InterstitialAdView extends AdView {
    public InterstitialAdView(Context context) {
        super(context, MediaType.INTERSTITIAL);
    }

    @Override
    void show(AdResponse adResponse) {
        adResponse.show();
    }
}
