/*
 * Shows a full-screen popup with a transparent background over a layout inflated with the
 * application context, and closes it when its ad view is tapped. The constructor inflates the
 * content, keeps it only through a weak reference, and wires the dismiss click through getAdView.
 * show centres the popup on a parent view and logs failures to Firebase Analytics instead of
 * throwing.
 */
package com.alvaza.selfie.pro.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alvaza.selfie.pro.R;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

public class InterstitialPopup extends PopupWindow {

    /**
     * Looks the view up on each call, and returns null once the weakly held content has been
     * cleared or when the layout lacks that id.
     */
    public View getAdView() {
        View result = null;
        View view = contentViewRef.get();
        if (view != null) {
            result = view.findViewById(R.id.interstitial_ad);
        }
        return result;
    }

    private WeakReference<View> contentViewRef;

    public InterstitialPopup(Context context) {
        super(context);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        View contentView = createContentView();
        contentViewRef = new WeakReference<>(contentView);
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches do not close the popup; the ad view's click handler below is the only
        // close path wired here.
        setOutsideTouchable(false);
        setFocusable(true);


        View adView = getAdView();
        if (adView != null) {
            adView.setClickable(true);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void show(View parent) {
        try {
            // Any exception is swallowed and logged as a "showAtLocationException" event carrying
            // its message.
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FacebookSdk.getApplicationContext());
            Bundle params = new Bundle();
            params.putString("error", e.getMessage());
            firebaseAnalytics.logEvent("showAtLocationException", params);
        }
    }

    public View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(FacebookSdk.getApplicationContext());

        return inflater.inflate(R.layout.edit_save_popup_null_content, null);
    }


}
