/*
 * Fetches nothing: load() posts an immediate result to the main looper, and show() opens a dialog
 * holding only a text label.
 */
package com.duapps.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for DuAd's interstitial (an ad service, not rebuilt). A placement id of 0 or less fails,
 * any other fills; show() opens a plain full-screen dialog.
 */
public class InterstitialAd {
    public enum Type {
        SCREEN
    }

    private final Context context;
    private final int placementId;
    private AbsInterstitialListener listener;

    public InterstitialAd(Context context, int placementId, Type type) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setInterstitialListener(AbsInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId <= 0) {
                    listener.onAdFail(AdError.INVALID_PLACEMENT);
                } else {
                    listener.onAdReceive();
                }
            }
        });
    }

    public void show() {
        TextView content = new TextView(context);
        content.setText("DuAd interstitial " + placementId);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.show();
    }
}
