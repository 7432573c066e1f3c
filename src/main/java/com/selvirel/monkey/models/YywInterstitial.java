package com.selvirel.monkey.models;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Firebase-mapped model: the interstitial configuration, shaped as a DirectLink.
 */
@IgnoreExtraProperties
public class YywInterstitial extends DirectLink {
    public YywInterstitial() {
    }
}
