/*
 * Adapts the Google Mobile Ads interstitial to the mediation handler. requestAd builds and loads a
 * new InterstitialAd and turns its listener events into handler calls: onReceiveAd with the loaded
 * ad, onAdFailed with a mapped ResultCode, and onDismiss when the ad is closed. A shut-down
 * adapter reports a SHUTDOWN failure at once without loading anything. execute shows the most
 * recently requested interstitial, so it needs requestAd first, while onDestroy detaches the
 * listener and drops the reference.
 */
package com.selvirel.monkey.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selvirel.monkey.AdEventHandler;
import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.MediatedAd;
import com.selvirel.monkey.MediatedName;
import com.selvirel.monkey.ResultCode;

public class AdMobInterstitialAdapter extends MediatedAd {
    private InterstitialAd interstitialAd;

    public AdMobInterstitialAdapter(String defaultPlacementId, String placementKey) {
        super(defaultPlacementId, placementKey, MediatedName.AdMob);
    }

    //廣告請求
    @Override
    public void requestAd(Context context, final AdEventHandler handler) {
        // isNotShutdown returning false means the adapter is shut down. The failure goes through
        // the same onAdFailed path as a load error, so the loader's failure count still reaches
        // the number of networks.
        if (!isNotShutdown()) {

            AdResponse response = new AdResponse(MediaType.INTERSTITIAL, getMediatedName(), null, this);
            response.setResultCode(ResultCode.SHUTDOWN);
            response.setErrorMessage("shutdown");

            handler.onAdFailed(response);

            return;
        }

        String placementId = getPlacementId();

        // Each request replaces the previous interstitial and its listener.
        // The listener reports its own request's ad, held in this local, not a later one's.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        this.interstitialAd = interstitialAd;
        interstitialAd.setAdUnitId(placementId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                handler.onDismiss();
            }

            //廣告请求失败
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdResponse response = new AdResponse(MediaType.INTERSTITIAL, getMediatedName(), null, AdMobInterstitialAdapter.this);

                // SDK codes 0 to 3 map to the named ResultCode values; any other code stays
                // MEDIATED_SDK_UNTYPE_ERROR.
                ResultCode code = ResultCode.MEDIATED_SDK_UNTYPE_ERROR;
                switch (errorCode) {
                    case 0:
                        code = ResultCode.INTERNAL_ERROR;
                        break;
                    case 1:
                        code = ResultCode.INVALID_REQUEST;
                        break;
                    case 2:
                        code = ResultCode.NETWORK_ERROR;
                        break;
                    case 3:
                        code = ResultCode.UNABLE_TO_FILL;
                        break;
                }

                response.setResultCode(code);
                response.setErrorMessage("FailedToLoad");

                handler.onAdFailed(response);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            //廣告请求成功
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                AdResponse response = new AdResponse(MediaType.INTERSTITIAL, getMediatedName(), null, AdMobInterstitialAdapter.this, interstitialAd);
                handler.onReceiveAd(response);
            }
        });

        // A default request with no targeting added.
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void execute() {
        // Must follow requestAd and come before onDestroy, since it shows whatever interstitial
        // the last request stored.
        interstitialAd.show();
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {

            try {
                // Clearing the listener keeps callbacks that arrive after teardown from reaching
                // the handler.
                interstitialAd.setAdListener(null);
            } catch (NullPointerException npe) {
            }

            interstitialAd = null;
        }
    }

}
