package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for AdMob's content native ad; the stand-in loader never serves one.
 */
public abstract class NativeContentAd extends NativeAd {
    public abstract List<NativeAd.Image> getImages();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
