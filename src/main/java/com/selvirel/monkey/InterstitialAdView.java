package com.selvirel.monkey;

import android.content.Context;

/**
 * An interstitial ad view.
 */
public class InterstitialAdView extends AdView {
    public InterstitialAdView(Context context) {
        super(context, MediaType.INTERSTITIAL);
    }
}
