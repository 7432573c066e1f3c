package com.facebook.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the Facebook Audience Network native ad (an ad service, not rebuilt). loadAd(): an
 * empty placement id fails, any other fills with texts made from the id. A tap on a view handed to
 * registerViewForInteraction reports onAdClicked.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(NativeAd.this, AdError.MISSING_PROPERTIES);
                } else {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Facebook ad " + placementId;
    }

    public String getAdBody() {
        return "Sponsored by " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return image("icon");
    }

    public Image getAdCoverImage() {
        return image("cover");
    }

    /** The stand-in has no AdChoices icon. */
    public Image getAdChoicesIcon() {
        return null;
    }

    /** The stand-in has no AdChoices link. */
    public String getAdChoicesLinkUrl() {
        return null;
    }

    private Image image(String kind) {
        return new Image("http://ads.invalid/facebook/" + Uri.encode(placementId) + "/" + kind + ".png");
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
