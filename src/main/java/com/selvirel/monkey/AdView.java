package com.selvirel.monkey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * A view that loads an ad of its media type from Monkey's networks through a TimedAdLoader, shows
 * it and tells its AdListener the outcome on the main thread.
 */
public class AdView extends RelativeLayout {
    private final MediaType mediaType;
    private final RequestParamete requestParamete = new RequestParamete();
    private AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final AdEventListener adDispatcher = new AdEventListener() {
        @Override
        public void onReceiveAd(final AdResponse adResponse) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(adResponse);
                    adListener.onAdLoaded(AdView.this);
                }
            });
        }

        @Override
        public void onAdFailed(AdResponse adResponse, final ResultCode resultCode, final String displayMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdRequestFailed(AdView.this, resultCode, displayMessage);
                }
            });
        }

        @Override
        public void onAdClicked(AdResponse adResponse) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClicked(AdView.this);
                }
            });
        }
    };

    public AdView(Context context, MediaType mediaType) {
        super(context);
        this.mediaType = mediaType;
        requestParamete.setMediaType(mediaType);
    }

    public RequestParamete getRequestParamete() {
        return requestParamete;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Whether the remote configuration names this network as the primary one.
     */
    public boolean isPrimaryMediated(MediatedName name) {
        return Monkey.getInstance().isPrimaryMediated(name);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new TimedAdLoader(this).load();
    }

    AdEventListener getAdDispatcher() {
        return adDispatcher;
    }

    /**
     * Shows the received ad, on the main thread; the subclass of each media type knows how.
     */
    void show(AdResponse adResponse) {
    }
}
