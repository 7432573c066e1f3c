/*
 * Adapts a Facebook Audience Network interstitial to the MediatedAd base. requestAd first checks
 * the base class's shutdown state and fails at once with a SHUTDOWN response. Otherwise it builds
 * an InterstitialAd for the placement id the base class supplies, installs a listener and starts
 * loading. The listener maps SDK errors onto ResultCode values and forwards load, click and
 * dismiss events to the handler. The created ad is kept in a field so execute() can show it and
 * onDestroy() can release it, which means execute() needs a prior requestAd.
 */
package com.selvirel.monkey.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.selvirel.monkey.AdEventHandler;
import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.MediatedAd;
import com.selvirel.monkey.MediatedName;
import com.selvirel.monkey.ResultCode;

public class FacebookInterstitialAdapter extends MediatedAd {

    /**
     * Package-private; null until requestAd passes the shutdown check, and set back to null by
     * onDestroy.
     */
    InterstitialAd interstitialAd;

    public FacebookInterstitialAdapter(String defaultPlacementId, String placementKey) {
        super(defaultPlacementId, placementKey, MediatedName.Facebook);
    }

    @Override
    public void requestAd(Context context, final AdEventHandler handler) {
        // This branch runs when isNotShutdown() returns false; the handler gets a failure and no
        // SDK object is created.
        if (!isNotShutdown()) {
            AdResponse adResponse = new AdResponse(MediaType.INTERSTITIAL, getMediatedName(), null, this);
            adResponse.setResultCode(ResultCode.SHUTDOWN);
            adResponse.setErrorMessage("shutdown");
            handler.onAdFailed(adResponse);
            return;
        }

        // The id is resolved by the base class rather than passed in per request.
        String placementId = this.getPlacementId();
        this.interstitialAd = new InterstitialAd(context, placementId);
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal is the only display event forwarded; onInterstitialDisplayed and
                // onLoggingImpression are left empty.
                handler.onDismiss();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                ResultCode resultCode;
                // Error mapping: no fill becomes UNABLE_TO_FILL, loading too often and missing
                // properties become INVALID_REQUEST, and internal errors and any unlisted code
                // become INTERNAL_ERROR. E.g. a NO_FILL error yields UNABLE_TO_FILL with the SDK
                // message attached.
                if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode())
                    resultCode = ResultCode.UNABLE_TO_FILL;
                else if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY.getErrorCode())
                    resultCode = ResultCode.INVALID_REQUEST;
                else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode())
                    resultCode = ResultCode.INTERNAL_ERROR;
                else if (adError.getErrorCode() == AdError.MISSING_PROPERTIES.getErrorCode())
                    resultCode = ResultCode.INVALID_REQUEST;
                else
                    resultCode = ResultCode.INTERNAL_ERROR;

                AdResponse adResponse = new AdResponse(MediaType.INTERSTITIAL, getMediatedName(), null, FacebookInterstitialAdapter.this);
                adResponse.setErrorMessage(adError.getErrorMessage());
                adResponse.setResultCode(resultCode);
                handler.onAdFailed(adResponse);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdResponse adResponse = new AdResponse(MediaType.INTERSTITIAL, MediatedName.Facebook, null, FacebookInterstitialAdapter.this);
                handler.onReceiveAd(adResponse);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdResponse adResponse = new AdResponse(MediaType.INTERSTITIAL, MediatedName.Facebook, null, FacebookInterstitialAdapter.this);
                handler.onAdClicked(adResponse);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        this.interstitialAd.loadAd();
    }

    @Override
    public void execute() {
        // Needs a prior requestAd that got past the shutdown check, because the field is only set
        // there.
        this.interstitialAd.show();
    }

    @Override
    public void onDestroy() {
        if (this.interstitialAd != null) {
            // The ad is destroyed before its listener is cleared. A NullPointerException from
            // clearing it is caught and ignored, so the field is still nulled.
            this.interstitialAd.destroy();
            try {
                this.interstitialAd.setAdListener(null);
            } catch (NullPointerException nullPointerException) {
            }
            // Nulling the field makes a second onDestroy call a no-op.
            this.interstitialAd = null;
        }
    }
}
