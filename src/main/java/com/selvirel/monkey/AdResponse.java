package com.selvirel.monkey;

import android.os.SystemClock;
import android.view.View;

import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * One network's answer to a request: the ad's texts and URLs, or a result code and message. It
 * keeps the loader that made it, so show() can have that loader show the ad.
 */
public class AdResponse {
    /** How long a received ad may be served, in ms. */
    private static final long LIFETIME = 60 * 60 * 1000;

    private final MediaType mediaType;
    private final MediatedName mediated;
    private final MediatedLoader loader;
    private Object ad;
    private final long createdAt = SystemClock.elapsedRealtime();
    private boolean displayed;

    private ResultCode resultCode = ResultCode.SUCCESS;
    private String errorMessage;
    private String title;
    private String desc;
    private String buttonStr;
    private String iconURL;
    private String imageURL;
    private String adChoiceIconUrl;

    /**
     * @param unused every caller passes null
     */
    public AdResponse(MediaType mediaType, MediatedName mediated, Object unused, MediatedLoader loader) {
        this(mediaType, mediated, unused, loader, null);
    }

    /**
     * @param ad the network's own ad object
     */
    public AdResponse(MediaType mediaType, MediatedName mediated, Object unused, MediatedLoader loader, Object ad) {
        this.mediaType = mediaType;
        this.mediated = mediated;
        this.loader = loader;
        this.ad = ad;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public MediatedName getMediated() {
        return mediated;
    }

    public MediatedLoader getLoader() {
        return loader;
    }

    public NativeAd getFbNativeAd() {
        return (NativeAd) ad;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String Title() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String ButtonStr() {
        return buttonStr;
    }

    public void setButtonStr(String buttonStr) {
        this.buttonStr = buttonStr;
    }

    public String IconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String ImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setAdChoiceIconUrl(String adChoiceIconUrl) {
        this.adChoiceIconUrl = adChoiceIconUrl;
    }

    /**
     * Has the loader that made this response show it, as for an interstitial.
     */
    public void show() {
        displayed = true;
        loader.execute();
    }

    public void registerView(View view) {
        displayed = true;
    }

    /**
     * Hands the views to the Facebook native ad, so that a tap on one of them is reported as a
     * click.
     */
    public void fbRegisterViewList(View container, List<View> views) {
        displayed = true;
        getFbNativeAd().registerViewForInteraction(container, views);
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public boolean hasExpired() {
        return SystemClock.elapsedRealtime() - createdAt > LIFETIME;
    }

    /**
     * Lets go of the network's ad.
     */
    public void destroy() {
        ad = null;
    }
}
