/*
 * Fetches nothing: load() posts its result to the main looper and fails only for placement ids of
 * 0 or less.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for DuAd's native ad (an ad service, not rebuilt). A placement id of 0 or less fails,
 * any other fills with texts made from the id.
 */
public class DuNativeAd {
    private final int placementId;
    private DuAdListener listener;

    public DuNativeAd(Context context, int placementId, int cacheSize) {
        this.placementId = placementId;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId <= 0) {
                    listener.onError(DuNativeAd.this, new AdError(AdError.INVALID_PLACEMENT, "invalid placement " + placementId));
                } else {
                    listener.onAdLoaded(DuNativeAd.this);
                }
            }
        });
    }

    public String getTitle() {
        return "DuAd " + placementId;
    }

    public String getShortDesc() {
        return "DuAd placement " + placementId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getIconUrl() {
        return "http://ads.invalid/duad/" + placementId + "/icon.png";
    }

    public String getImageUrl() {
        return "http://ads.invalid/duad/" + placementId + "/cover.png";
    }
}
