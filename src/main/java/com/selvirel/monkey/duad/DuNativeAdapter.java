/*
 * Wraps one Du native placement as a MediatedLoader: requestAd creates a native ad for the stored
 * placement, registers a listener and loads it. On success the listener copies the ad's image,
 * icon, title, short description and call-to-action into an AdResponse for the handler. On error
 * it reports a generic SDK failure, and on click it sends a bare response. No ad is kept on the
 * instance, so execute() has nothing to act on and is empty.
 */
package com.selvirel.monkey.duad;

import android.content.Context;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.selvirel.monkey.AdEventHandler;
import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.MediatedLoader;
import com.selvirel.monkey.MediatedName;
import com.selvirel.monkey.ResultCode;

public class DuNativeAdapter implements MediatedLoader {
    public static MediatedName network = MediatedName.DuAdNetwork;
    private String logTag;
    private int placementId;


    public DuNativeAdapter(int placementId) {
        this.logTag = DuNativeAdapter.class.getName();
        Log.d(logTag, "setting placementID: " + placementId);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId + "";
    }

    @Override
    public MediatedName getMediatedName() {
        return network;
    }

    @Override
    public void requestAd(Context context, AdEventHandler handler) {
        Log.d(logTag, "Request Ad     " + placementId);

        // nativeAd stays local, so after requestAd returns only the SDK and this listener can reach
        // it.
        DuNativeAd nativeAd = new DuNativeAd(context, placementId, 1);

        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {
                Log.d(logTag, "onError : " + adError.getErrorCode());

                // The network is taken from the enum directly rather than from the static field,
                // so reassigning network does not change what these responses carry.
                AdResponse adResponse = new AdResponse(MediaType.NATIVE, MediatedName.DuAdNetwork, null, DuNativeAdapter.this);
                // The SDK's error message text, not its code, goes into the message; the result
                // code is always the generic MEDIATED_SDK_UNTYPE_ERROR.
                adResponse.setErrorMessage("baidu " + adError.getErrorMessage());
                adResponse.setResultCode(ResultCode.MEDIATED_SDK_UNTYPE_ERROR);
                handler.onAdFailed(adResponse);
            }

            @Override
            public void onAdLoaded(DuNativeAd duNativeAd) {
                AdResponse adResponse = new AdResponse(MediaType.NATIVE, MediatedName.DuAdNetwork, null, DuNativeAdapter.this);

                // The response carries only URLs and text copied from the SDK object; the SDK
                // object itself is not attached.
                adResponse.setImageURL(duNativeAd.getImageUrl());
                adResponse.setIconURL(duNativeAd.getIconUrl());
                adResponse.setTitle(duNativeAd.getTitle());
                adResponse.setDesc(duNativeAd.getShortDesc());
                adResponse.setButtonStr(duNativeAd.getCallToAction());
                // This path provides no AdChoices icon, so an empty string is set.
                adResponse.setAdChoiceIconUrl("");
                handler.onReceiveAd(adResponse);
            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {
                // Click responses carry no creative data, only type, network and this adapter.
                AdResponse adResponse = new AdResponse(MediaType.NATIVE, MediatedName.DuAdNetwork, null, DuNativeAdapter.this);
                handler.onAdClicked(adResponse);
            }
        });

        nativeAd.load();
    }

    @Override
    public void execute() {

    }
}
