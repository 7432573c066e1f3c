package com.selvirel.monkey;

import android.app.Application;

import com.selvirel.monkey.duad.DuInterstitialAdapter;
import com.selvirel.monkey.duad.DuNativeAdapter;
import com.selvirel.monkey.models.Mediated;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's shared state: the networks that ad views and requests without networks of their own
 * use, and the cache of received ads.
 */
public class Monkey {
    private static Monkey instance;

    private final LinkedList<MediatedLoader> nativeMediatedAdViews = new LinkedList<>();
    private final LinkedList<MediatedLoader> interstitialMediatedAdViews = new LinkedList<>();
    private final LinkedList<MediatedLoader> bannerMediatedAdViews = new LinkedList<>();
    private final Map<String, AdResponse> cache = new ConcurrentHashMap<>();

    public static synchronized Monkey getInstance() {
        if (instance == null) {
            instance = new Monkey();
        }
        return instance;
    }

    /**
     * Initialises the remote configuration and serves native, banner and interstitial ads from
     * DuAd's placement.
     */
    public static void initSwipe(Application application, int placementId) {
        RemoteConfig.init(application, application.getString(R.string.project_id));
        Monkey monkey = getInstance();
        DuNativeAdapter nativeAdapter = new DuNativeAdapter(placementId);
        monkey.nativeMediatedAdViews.clear();
        monkey.nativeMediatedAdViews.add(nativeAdapter);
        monkey.bannerMediatedAdViews.clear();
        monkey.bannerMediatedAdViews.add(nativeAdapter);
        monkey.interstitialMediatedAdViews.clear();
        monkey.interstitialMediatedAdViews.add(new DuInterstitialAdapter(placementId));
    }

    public static String buildCacheKey(MediatedName name, MediaType mediaType, String placementId) {
        return buildCacheKey(name, mediaType) + "_" + placementId;
    }

    public static String buildCacheKey(MediatedName name, MediaType mediaType) {
        return name + "_" + mediaType;
    }

    public AdResponse getCache(String key) {
        return cache.get(key);
    }

    public void putCache(String key, AdResponse response) {
        cache.put(key, response);
    }

    /**
     * Whether the remote configuration names this network as the primary one.
     */
    public boolean isPrimaryMediated(MediatedName name) {
        Mediated mediated = RemoteConfig.getInstance().getMediated();
        return mediated != null && mediated.isPrimary(name);
    }

    /**
     * Whether the remote configuration names this network as the second tier.
     */
    public boolean isSecondMediated(MediatedName name) {
        Mediated mediated = RemoteConfig.getInstance().getMediated();
        return mediated != null && mediated.isSecond(name);
    }

    public LinkedList<MediatedLoader> getNativeMediatedAdViews() {
        return nativeMediatedAdViews;
    }

    public LinkedList<MediatedLoader> getInterstitialMediatedAdViews() {
        return interstitialMediatedAdViews;
    }

    public LinkedList<MediatedLoader> getBannerMediatedAdViews() {
        return bannerMediatedAdViews;
    }
}
