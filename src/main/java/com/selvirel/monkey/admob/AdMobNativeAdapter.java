/*
 * Adapts Google Mobile Ads native ads to the mediation handler. One AdLoader accepts both
 * app-install and content formats, wraps whichever one loads in a NATIVE AdResponse and passes it
 * to the handler's onReceiveAd. The same response is stored in adResponse, so a later open event
 * can be reported to the handler as a click on that ad. Load failures reach onAdFailed with a
 * ResultCode mapped from the SDK error code, and a shut-down adapter fails at once with SHUTDOWN.
 */
package com.selvirel.monkey.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.selvirel.monkey.AdEventHandler;
import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.MediatedAd;
import com.selvirel.monkey.MediatedName;
import com.selvirel.monkey.ResultCode;

/**
 * AdMob native ad adapter
 */
public class AdMobNativeAdapter extends MediatedAd {

    /**
     * Rebuilt on each requestAd call.
     */
    AdLoader adLoader;

    public AdMobNativeAdapter(String defaultPlacementId, String placementKey) {
        super(defaultPlacementId, placementKey, MediatedName.AdMob);
    }

    //廣告請求
    @Override
    public void requestAd(Context context, final AdEventHandler handler) {
        // The shutdown failure goes through onAdFailed, so the loader counts it like any network
        // failure.
        if (!isNotShutdown()) {
            AdResponse response = new AdResponse(MediaType.NATIVE, getMediatedName(), null, this);
            response.setResultCode(ResultCode.SHUTDOWN);
            response.setErrorMessage("shutdown");
            handler.onAdFailed(response);
            return;
        }

        String placementId = getPlacementId();

        // Registering both formats lets either kind fill the request; each kind has its own
        // listener but gets the same handling.
        adLoader = new AdLoader.Builder(context, placementId).forAppInstallAd(
                new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        AdResponse response = new AdResponse(MediaType.NATIVE, getMediatedName(), null, AdMobNativeAdapter.this, appInstallAd);
                        // Stored before the handler is notified, so an open event that follows
                        // finds this response.
                        AdMobNativeAdapter.this.adResponse = response;
                        handler.onReceiveAd(response);
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                contentAd.getImages().get(0).getUri();
                AdResponse response = new AdResponse(MediaType.NATIVE, getMediatedName(), null, AdMobNativeAdapter.this, contentAd);
                AdMobNativeAdapter.this.adResponse = response;
                handler.onReceiveAd(response);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d("AdmobNative", "~~~~~~onAdOpened~~~~~~");
                // An opened ad is reported as a click on the response stored by this adapter's
                // most recent successful load.
                handler.onAdClicked(adResponse);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdResponse response = new AdResponse(MediaType.NATIVE, getMediatedName(), null, AdMobNativeAdapter.this);
                ResultCode code = ResultCode.MEDIATED_SDK_UNTYPE_ERROR;
                // SDK codes 0 to 3 map to the named ResultCode values; any other code stays
                // MEDIATED_SDK_UNTYPE_ERROR.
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
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        // Starts one load; the result arrives later through one of the listeners above.
        adLoader.loadAd(adRequest);
    }
}
