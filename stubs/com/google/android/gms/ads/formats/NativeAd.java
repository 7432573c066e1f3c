package com.google.android.gms.ads.formats;

import android.net.Uri;

/**
 * Stand-in for AdMob's native ad base type.
 */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
