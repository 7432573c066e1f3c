/*
 * Adapts a Facebook Audience Network native ad to the MediatedAd base. requestAd returns a
 * SHUTDOWN failure at once when the base reports shutdown; otherwise it loads a NativeAd for the
 * placement id the base provides. On load, the listener builds an AdResponse that carries the SDK
 * ad itself plus its AdChoices icon, icon, cover image, title, body and call-to-action. It hands
 * that response to the handler and stores it in the base's adResponse field. A later click reuses
 * the stored response, so clicks are reported with the loaded ad's data.
 */
package com.selvirel.monkey.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.selvirel.monkey.AdEventHandler;
import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.MediatedAd;
import com.selvirel.monkey.MediatedName;
import com.selvirel.monkey.ResultCode;

public class FacebookNativeAdapter extends MediatedAd {

    public FacebookNativeAdapter(String defaultPlacementId, String placementKey) {
        super(defaultPlacementId, placementKey, MediatedName.Facebook);
    }

    @Override
    public void requestAd(Context context, final AdEventHandler handler) {
        if (!isNotShutdown()) {
            AdResponse adResponse = new AdResponse(MediaType.NATIVE, getMediatedName(), null, this);
            adResponse.setResultCode(ResultCode.SHUTDOWN);
            adResponse.setErrorMessage("shutdown");
            handler.onAdFailed(adResponse);
            return;
        }

        String placementId = this.getPlacementId();

        // Declared final so the anonymous listener can read it; it is not stored on the instance,
        // so after loading it is reachable only through the response built in onAdLoaded.
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ResultCode resultCode;
                // Same mapping as the interstitial adapter: NO_FILL goes to UNABLE_TO_FILL,
                // too-frequent loads and missing properties go to INVALID_REQUEST, and everything
                // else goes to INTERNAL_ERROR.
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

                AdResponse adResponse = new AdResponse(MediaType.NATIVE, getMediatedName(), null, FacebookNativeAdapter.this);
                adResponse.setErrorMessage(adError.getErrorMessage());
                adResponse.setResultCode(resultCode);
                handler.onAdFailed(adResponse);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // This constructor overload also receives the NativeAd, so consumers of the
                // response get the SDK object along with the copied fields.
                AdResponse adResponse = new AdResponse(MediaType.NATIVE, getMediatedName(), null, FacebookNativeAdapter.this, nativeAd);
                // Image URLs are set only when the SDK returns the image, leaving the response
                // defaults otherwise; the text fields below are copied unconditionally.
                if (nativeAd.getAdChoicesIcon() != null)
                    adResponse.setAdChoiceIconUrl(nativeAd.getAdChoicesIcon().getUrl());
                if (nativeAd.getAdChoicesLinkUrl() != null) {
                    nativeAd.getAdChoicesLinkUrl();
                }

                if (nativeAd.getAdIcon() != null)
                    adResponse.setIconURL(nativeAd.getAdIcon().getUrl());

                if (nativeAd.getAdCoverImage() != null)
                    adResponse.setImageURL(nativeAd.getAdCoverImage().getUrl());

                adResponse.setTitle(nativeAd.getAdTitle());
                adResponse.setDesc(nativeAd.getAdBody());
                adResponse.setButtonStr(nativeAd.getAdCallToAction());

                handler.onReceiveAd(adResponse);
                // Stored in the base class field that onAdClicked passes to the handler.
                FacebookNativeAdapter.this.adResponse = adResponse;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // No new response is built for clicks; the one saved at load time is reused.
                handler.onAdClicked(FacebookNativeAdapter.this.adResponse);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }
}
