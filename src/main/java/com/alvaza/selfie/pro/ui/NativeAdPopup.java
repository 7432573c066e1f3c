/*
 * Builds the same full-screen popup that outside touches cannot close, but fills its content from
 * the ad response held by TheApplication: title, call-to-action text, media image and icon.
 * createContentView runs inside the constructor, so that response must be set before a popup is
 * created. For Facebook responses it also adds the AdChoices view and registers the content views.
 * Tapping the interstitial_ad view, when the layout has one, dismisses the popup.
 */
package com.alvaza.selfie.pro.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvaza.selfie.pro.R;
import com.alvaza.selfie.pro.TheApplication;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdChoicesView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvirel.monkey.AdResponse;
import com.selvirel.monkey.MediatedName;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdPopup extends PopupWindow {

    /**
     * Weak, so the popup does not by itself keep the inflated view tree alive; getAdView returns
     * null once it is cleared.
     */
    private WeakReference<View> contentViewRef;

    public View getAdView() {
        View result = null;
        View view = contentViewRef.get();
        if (view != null) {
            result = view.findViewById(R.id.interstitial_ad);
        }
        return result;
    }

    public NativeAdPopup(Context context) {
        super(context);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        View contentView = createContentView();
        contentViewRef = new WeakReference<>(contentView);
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

    /**
     * Centres the popup on the parent's window; exceptions are logged to Firebase Analytics with
     * their message rather than rethrown.
     */
    public void show(View parent) {
        try {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FacebookSdk.getApplicationContext());
            Bundle params = new Bundle();
            params.putString("error", e.getMessage());
            firebaseAnalytics.logEvent("showAtLocationException", params);
        }
    }

    public View createContentView() {

        AdResponse adResponse = TheApplication.getInstance().getAdResponse();
        LayoutInflater inflater = LayoutInflater.from(FacebookSdk.getApplicationContext());
        // With no parent, the root's own layout parameters are not applied; the MATCH_PARENT size
        // set in the constructor governs the popup.
        PercentRelativeLayout contentView = (PercentRelativeLayout) inflater.inflate(R.layout.edit_save_popup_content, null, false);

        Button button = contentView.findViewById(R.id.native_ad_call_to_action);
        ImageView adIcon = contentView.findViewById(R.id.native_ad_icon);
        ImageView adImage = contentView.findViewById(R.id.native_ad_media);
        TextView title = contentView.findViewById(R.id.native_ad_title);
        LinearLayout adChoicesContainer = contentView.findViewById(R.id.ad_choices_container);
        LinearLayout ad = contentView.findViewById(R.id.pop_main);

        title.setText(adResponse.Title());
        button.setText(adResponse.ButtonStr());

        // Images load only when a URL is present; an empty or null URL leaves the ImageView as the
        // layout defines it.
        if (!TextUtils.isEmpty(adResponse.ImageURL())) {
            Picasso.with(FacebookSdk.getApplicationContext()).load(adResponse.ImageURL()).into(adImage);
        }

        if (!TextUtils.isEmpty(adResponse.IconURL())) {
            Picasso.with(FacebookSdk.getApplicationContext()).load(adResponse.IconURL()).into(adIcon);
        }

        // Only Facebook responses are registered; for any other network the views are filled, but
        // no registration call is made here.
        if (adResponse.getMediated() == MediatedName.Facebook) {

            AdChoicesView adChoicesView = new AdChoicesView(FacebookSdk.getApplicationContext(), adResponse.getFbNativeAd(), true);
            adChoicesContainer.addView(adChoicesView);
            List<View> views = new ArrayList<>();
            views.add(title);
            views.add(button);
            views.add(adImage);
            views.add(adIcon);
            // Registers the title, button, media and icon as the tracked parts, with pop_main as
            // the container.
            adResponse.fbRegisterViewList(ad, views);
        }

        return contentView;

    }

}
