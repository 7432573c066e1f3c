/*
 * Wraps one Du interstitial placement as a MediatedLoader. requestAd builds an SDK InterstitialAd
 * for the stored placement and attaches a listener that turns each SDK callback into an AdResponse
 * tagged INTERSTITIAL, then starts the load. Received, failed and clicked events reach the handler
 * passed to that request. The ad object is stored in a field only after load() is called, so
 * execute() shows the ad from the latest requestAd and does nothing before the first request.
 */
package com.selvirel.monkey.duad;

import android.content.Context;
import android.util.Log;

import com.duapps.ad.AbsInterstitialListener;
import com.duapps.ad.InterstitialAd;
import com.selvirel.monkey.AdEventHandler;
import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.MediaType;
import com.selvirel.monkey.MediatedLoader;
import com.selvirel.monkey.MediatedName;
import com.selvirel.monkey.ResultCode;

public class DuInterstitialAdapter implements MediatedLoader {
    /**
     * Static and public, so any code can reassign it; getMediatedName returns whatever it holds at
     * call time, shared by every instance.
     */
    public static MediatedName network = MediatedName.DuAdNetwork;
    private String logTag;
    private int placementId;
    private InterstitialAd interstitialAd;

    public DuInterstitialAdapter(int placementId) {
        this.logTag = DuInterstitialAdapter.class.getName();
        Log.d(logTag, "setting placementID: " + placementId);
        this.placementId = placementId;
    }

    @Override
    public MediatedName getMediatedName() {
        return network;
    }

    @Override
    public String getPlacementId() {
        // Concatenating with an empty string turns the int into its decimal text, e.g. 148351
        // becomes "148351".
        return placementId + "";
    }

    @Override
    public void requestAd(Context context, AdEventHandler handler) {
        Log.d(logTag, "Request Ad     " + placementId);

        // A new SDK ad is built on every request, so an earlier one is replaced in the field at
        // the end of this method.
        InterstitialAd interstitialAd = new InterstitialAd(context, placementId, InterstitialAd.Type.SCREEN);
        interstitialAd.setInterstitialListener(new AbsInterstitialListener() {
            @Override
            public void onAdReceive() {
                Log.d(logTag, "call to onAdReceive()!");
                AdResponse adResponse = new AdResponse(MediaType.INTERSTITIAL, getMediatedName(), null, DuInterstitialAdapter.this);
                handler.onReceiveAd(adResponse);
            }

            @Override
            public void onAdFail(int errorCode) {
                AdResponse adResponse = new AdResponse(MediaType.INTERSTITIAL, getMediatedName(), null, DuInterstitialAdapter.this);
                // The SDK gives only a numeric code, so it goes into the message text and the
                // result code stays the generic MEDIATED_SDK_UNTYPE_ERROR; e.g. code 1000 gives
                // the message "baidu 1000".
                adResponse.setErrorMessage("baidu " + errorCode);
                adResponse.setResultCode(ResultCode.MEDIATED_SDK_UNTYPE_ERROR);
                handler.onAdFailed(adResponse);
            }

            @Override
            public void onAdClicked() {
                AdResponse adResponse = new AdResponse(MediaType.INTERSTITIAL, getMediatedName(), null, DuInterstitialAdapter.this);
                handler.onAdClicked(adResponse);
            }
        });
        interstitialAd.load();

        // Stored after load() so that execute() can show it; each new request overwrites this
        // reference.
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void execute() {
        // The null check makes execute() a no-op when no request has been made yet.
        if (interstitialAd != null)
            interstitialAd.show();
    }
}
