package com.selvirel.monkey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvirel.monkey.admob.AdMobInterstitialAdapter;
import com.selvirel.monkey.facebook.FacebookInterstitialAdapter;
import com.selvirel.monkey.facebook.FacebookNativeAdapter;

import java.util.LinkedList;

/**
 * A request for a native or interstitial ad from its own networks, or from Monkey's when it has
 * none. Each load runs a new MediatedAdLoader; a preload fills Monkey's cache instead of the
 * listener.
 */
public class NativeAdRequest {
    private final Context context;
    private RequestParamete requestParamete = new RequestParamete();
    private final LinkedList<MediatedLoader> nativeMediatedAdViews = new LinkedList<>();
    private final LinkedList<MediatedLoader> interstitialMediatedAdViews = new LinkedList<>();
    private NativeAdListener adListener;
    private volatile boolean preloading;
    /** Whether this load has served its ad; a later one goes to the cache for the next load. */
    private volatile boolean served;
    private final AdDispatcher adDispatcher = new AdDispatcher();

    public NativeAdRequest(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public RequestParamete getRequestParamete() {
        return requestParamete;
    }

    public void setRequestParamete(RequestParamete requestParamete) {
        this.requestParamete = requestParamete;
    }

    public MediaType getMediaType() {
        return requestParamete.getMediaType();
    }

    public void addFacebookNative(String placementId, String placementKey) {
        nativeMediatedAdViews.add(new FacebookNativeAdapter(placementId, placementKey));
    }

    public void addFacebookInterstitial(String placementId, String placementKey) {
        interstitialMediatedAdViews.add(new FacebookInterstitialAdapter(placementId, placementKey));
    }

    public void addAdMobInterstitial(String placementId, String placementKey) {
        interstitialMediatedAdViews.add(new AdMobInterstitialAdapter(placementId, placementKey));
    }

    LinkedList<MediatedLoader> getNativeMediatedAdViews() {
        return nativeMediatedAdViews;
    }

    LinkedList<MediatedLoader> getInterstitialMediatedAdViews() {
        return interstitialMediatedAdViews;
    }

    /**
     * Whether this request has networks of its own; otherwise it uses Monkey's.
     */
    public boolean isIndependent() {
        return !nativeMediatedAdViews.isEmpty() || !interstitialMediatedAdViews.isEmpty();
    }

    /**
     * Whether the remote configuration names this network as the primary one.
     */
    public boolean isPrimaryMediated(MediatedName name) {
        return Monkey.getInstance().isPrimaryMediated(name);
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isPreloading() {
        return preloading;
    }

    /**
     * Requests ads into Monkey's cache, for a later loadAd() to serve at once.
     */
    public void preload() {
        preloading = true;
        new MediatedAdLoader(this).load();
    }

    /**
     * A new loader each time, since a loader's timer cannot be scheduled again.
     */
    public void loadAd() {
        preloading = false;
        served = false;
        new MediatedAdLoader(this).load();
    }

    public AdDispatcher getAdDispatcher() {
        return adDispatcher;
    }

    /**
     * Hands a loader's results to the listener on the main thread; an ad goes to Monkey's cache
     * instead while preloading, or once this load has served one.
     */
    public class AdDispatcher {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void dispatchAd(final AdResponse response) {
            if (preloading || served) {
                Monkey.getInstance().putCache(Monkey.buildCacheKey(response.getMediated(), response.getMediaType(),
                        response.getLoader().getPlacementId()), response);
                return;
            }
            served = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdLoaded(response);
                }
            });
        }

        public void dispatchError(final AdResponse response, final ResultCode resultCode, final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdRequestFailed(response, resultCode, message);
                }
            });
        }

        public void dispatchClick(final AdResponse response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClicked(response);
                }
            });
        }

        public void dispatchDismiss() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdCollapsed();
                }
            });
        }
    }
}
