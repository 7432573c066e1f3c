/*
 * Demo screen that initializes the library and shows one banner and one interstitial. onCreate
 * inflates the layout and calls Monkey.initSwipe with the application and a numeric id. It then
 * creates each ad view, attaches a listener that only logs, and starts its load. The banner is
 * added to its container before loadAd, while the interstitial is added after loadAd; neither view
 * is kept in a field.
 */
package com.selvirel.monkey.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.selvirel.monkey.AdListener;
import com.selvirel.monkey.AdView;
import com.selvirel.monkey.BannerAdView;
import com.selvirel.monkey.InterstitialAdView;
import com.selvirel.monkey.Monkey;
import com.selvirel.monkey.R;
import com.selvirel.monkey.ResultCode;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout);
        // Runs before the ad views below are created and loaded.
        Monkey.initSwipe(this.getApplication(), 148351);

        RelativeLayout bannerContainer = findViewById(R.id.banner);
        RelativeLayout interstitialContainer = findViewById(R.id.imp);

        BannerAdView bannerAdView = new BannerAdView(this, 10000);
        // Each callback only logs; a failed load logs the ResultCode, e.g. UNABLE_TO_FILL, and
        // drops the message text.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                Log.d("~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode code, String message) {
                Log.d("~~~~~~~~~~~~~~~~~~",""+code);
            }

            @Override
            public void onAdExpanded(AdView adView) {
                // Inside the anonymous listener, this refers to the listener, so the tag is the
                // listener's generated class name, not MainActivity's.
                Log.d(this.getClass().getName(), "~~~~~~~~~~~~onAdExpanded~~~~~~~~~~~~~~~~~~~~");
            }

            @Override
            public void onAdCollapsed(AdView adView) {
                Log.d(this.getClass().getName(), "~~~~~~~~~~~~onAdCollapsed~~~~~~~~~~~~~~~~~~~~");
            }

            @Override
            public void onAdClicked(AdView adView) {
                Log.d(this.getClass().getName(), "~~~~~~~~~~~~onAdClicked~~~~~~~~~~~~~~~~~~~~");
            }
        });

        // The banner is attached to its container before loading starts.
        bannerContainer.addView(bannerAdView);

        bannerAdView.loadAd();

        InterstitialAdView interstitialAdView = new InterstitialAdView(this);
        interstitialAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                Log.d("CloudMobiSIntestitial", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode code, String message) {
                Log.d("CloudMobiSIntestitial", ""+code);
            }

            @Override
            public void onAdExpanded(AdView adView) {
                Log.d(this.getClass().getName(), "~~~~~~~~~~~~onAdExpanded~~~~~~~~~~~~~~~~~~~~");
            }

            @Override
            public void onAdCollapsed(AdView adView) {
                Log.d(this.getClass().getName(), "~~~~~~~~~~~~onAdCollapsed~~~~~~~~~~~~~~~~~~~~");
            }

            @Override
            public void onAdClicked(AdView adView) {
                Log.d(this.getClass().getName(), "~~~~~~~~~~~~onAdClicked~~~~~~~~~~~~~~~~~~~~");
            }
        });
        // Loading starts before the interstitial view is attached, the reverse of the banner's
        // order.
        interstitialAdView.loadAd();

        interstitialContainer.addView(interstitialAdView);



    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; the ad views created in onCreate are not released
        // here.
        super.onDestroy();
    }

}
