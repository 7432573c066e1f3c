package com.alvaza.selfie.pro;

import android.app.Application;

import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.RemoteConfig;

/**
 * The app's start: initialises the ad SDK's remote configuration and holds the ad that
 * NativeAdPopup shows.
 */
public class TheApplication extends Application {
    private static TheApplication instance;

    private AdResponse adResponse;

    public static TheApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RemoteConfig.init(this, getString(R.string.project_id));
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }
}
