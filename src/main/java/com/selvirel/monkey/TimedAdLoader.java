/*
 * Requests an ad from every configured network at once and picks which response to show using two
 * timer tasks. A cached undisplayed Facebook ad is shown at once when Facebook is the view's
 * primary network. A primary-network response shows as soon as it arrives. After primaryDelay a
 * periodic task dispatches a waiting second-tier response, or a failure once all loaders have
 * failed. At the deadline, a final task picks a random received response or reports a failure.
 * Each path dispatches only when markLoaded allows it and cancels the shared timer, so one outcome
 * reaches the view's dispatcher.
 */
package com.selvirel.monkey;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TimedAdLoader extends AdEventHandler {

    /**
     * Weak, so a pending timer task does not keep the view alive; every path re-reads it and stops
     * when it is gone.
     */
    private final WeakReference<AdView> viewRef;
    private String tag;
    private Timer timer;
    /**
     * Shared loader list chosen by media type; it stays null for any media type other than
     * interstitial, banner or native.
     */
    private LinkedList<MediatedLoader> mediatedAdViews;
    /**
     * These defaults are replaced in the constructor by the view's request parameters.
     */
    private long primaryDelay = 4*1000;
    private long period = 1000;
    private long deadline = 6*1000;

    public TimedAdLoader(AdView adView) {
        primaryDelay = adView.getRequestParamete().getPrimaryDelay();
        period = adView.getRequestParamete().getPeriod();
        deadline= adView.getRequestParamete().getDeadline();
        viewRef = new WeakReference<>(adView);
        tag = TimedAdLoader.class.getName();
        timer = new Timer();
        analytics = FirebaseAnalytics.getInstance(adView.getContext());

        if (adView.getMediaType().equals(MediaType.INTERSTITIAL)) {
            mediatedAdViews = Monkey.getInstance().getInterstitialMediatedAdViews();
        }
        else if (adView.getMediaType().equals(MediaType.BANNER)) {
            mediatedAdViews = Monkey.getInstance().getBannerMediatedAdViews();
        }
        else if (adView.getMediaType().equals(MediaType.NATIVE)) {
            mediatedAdViews = Monkey.getInstance().getNativeMediatedAdViews();
        }
    }

    @Override
    public void load() {
        startLatencyTimer();

        Log.d(tag, "execute");

        AdView adView = viewRef.get();
        if (adView == null) {
            Log.e(tag, "Owner is null");
            return;
        }

        // if facebook has cache
        if(adView.isPrimaryMediated(MediatedName.Facebook)){
            Log.e(tag, "Facebook Cache");
            AdResponse fbResponse = Monkey.getInstance().getCache(Monkey.buildCacheKey(MediatedName.Facebook,
                    adView.getMediaType()));
            // A response already displayed is not shown twice, so the normal request path runs
            // instead.
            if (fbResponse != null && !fbResponse.isDisplayed()) {
                Bundle bundle = new Bundle();
                bundle.putString("mediated", fbResponse.getMediated() + "");
                analytics.logEvent("facebookCahceHit", bundle);

                adView.getAdDispatcher().onReceiveAd(fbResponse);
                return;
            }
        }

        // traverse mediatedAdViews
        Log.e(tag, "Loop mediated list");
        for (MediatedLoader mediatedLoader: mediatedAdViews) {
            Log.d(tag, "requestAd mediated: " + mediatedLoader.getMediatedName());

            // Facebook is requested only when it is the view's primary network.
            if (mediatedLoader.getMediatedName() == MediatedName.Facebook &&
                    !adView.isPrimaryMediated(MediatedName.Facebook)) {
                continue;
            }

            mediatedLoader.requestAd(viewRef.get().getContext(), this);
            Bundle bundle = new Bundle();
            bundle.putString("mediated", mediatedLoader.getMediatedName() + "");
            analytics.logEvent("requestAd", bundle);
        }

        // Runs first after primaryDelay and then every period ms; with 4000, 1000 and 6000 ms it
        // checks at 4 s, 5 s and 6 s, until the deadline task cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(tag, "timer onReceiveAd");

                AdView adView = viewRef.get();
                if (adView == null) {
                    timer.cancel();
                    Log.e(tag, "Owner is null");
                    return;
                }

                List<AdResponse> adResponses = getReceivedResponses();
                if (adResponses != null && adResponses.size() >= 1) {
                    // Only index 0 is examined, and it is dispatched only when its network is
                    // second-tier; otherwise the task waits for the deadline.
                    if (Monkey.getInstance().isSecondMediated(adResponses.get(0).getMediated()) && markLoaded()) {
                        adView.getAdDispatcher().onReceiveAd(adResponses.get(0));
                        timer.cancel();
                    }
                }
                else {
                    List<AdResponse> failedResponses = getFailedResponses();
                    // Compares the failure count with every loader in the list, including any
                    // Facebook loader skipped above; it fires only when the counts match and at
                    // least one failure exists.
                    if (failedResponses != null && failedResponses.size() == mediatedAdViews.size()
                            && failedResponses.size() > 0) {
                        timer.cancel();
                        markLoaded();
                        AdResponse response = failedResponses.get(0);
                        adView.getAdDispatcher().onAdFailed(response,
                                response.getResultCode(), response.getErrorMessage());
                    }
                }
            }
        }, primaryDelay, period);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Log.d(tag, "time out onReceiveAd");

                // Cancelling first stops the periodic task before the final choice.
                timer.cancel();
                // If another path has already dispatched, this task does nothing.
                if (!markLoaded()) {
                    return;
                }

                AdView adView = viewRef.get();
                if (adView == null) {
                    Log.e(tag, "Owner is null");
                    return;
                }

                List<AdResponse> receivedResponses = getReceivedResponses();
                if (receivedResponses != null && receivedResponses.size() == 0) {
                    List<AdResponse> failedResponses = getFailedResponses();

                    if (failedResponses != null && failedResponses.size() >= 1) {
                        AdResponse failedResponse = failedResponses.get(0);
                        adView.getAdDispatcher().onAdFailed(failedResponse, failedResponse.getResultCode(),
                                failedResponse.getErrorMessage());
                    }
                    else {
                        // No response and no failure before the deadline produce
                        // ALL_MEDIATED_TIMEOUT with a null response.
                        adView.getAdDispatcher().onAdFailed(null, ResultCode.ALL_MEDIATED_TIMEOUT, "");
                    }
                    return;
                }

                // select a response randomly
                Random random = new Random();
                // Example: with three received responses nextInt(3) yields 0, 1 or 2, each equally
                // likely.
                int i = random.nextInt(receivedResponses.size());
                adView.getAdDispatcher().onReceiveAd(receivedResponses.get(i));
            }
        }, deadline);
    }

    @Override
    public void destroy() {
        // Cancelling the timer and clearing the view reference make later callbacks find a null
        // view and destroy their responses.
        timer.cancel();
        setReceivedResponses(null);
        this.viewRef.clear();
    }

    @Override
    public void onReceiveAd(AdResponse adResponse) {
        Log.d(tag, "onReceiveAd mediated: " + adResponse.getMediated());
        super.onReceiveAd(adResponse);

        AdView adView = viewRef.get();
        if (adView == null) {
            // A response that arrives after the view is gone is destroyed rather than dispatched.
            adResponse.destroy();
            return;
        }

        if (!isLoaded()) {
            // A primary-network response skips the timers and is dispatched as soon as it arrives.
            if (adView.isPrimaryMediated(adResponse.getMediated())) {
                Log.d(tag, "onReceiveAd is primary mediated: " + adResponse.getMediated());
                timer.cancel();
                // A timer task may have dispatched since the isLoaded check above.
                if (markLoaded()) {
                    adView.getAdDispatcher().onReceiveAd(adResponse);
                }
            } else if (Monkey.getInstance().isSecondMediated(adResponse.getMediated())){
                // Second-tier responses go to the head of the list, where the periodic task looks
                // for them.
                receivedResponses.add(0, adResponse);
            }
            else {
                // Responses from other networks wait in the list until the deadline's random pick.
                addReceivedResponse(adResponse);
            }
        }
    }

    @Override
    public void onAdClicked(AdResponse adResponse) {
        super.onAdClicked(adResponse);
        AdView adView = viewRef.get();
        if (adView != null) {
            adView.getAdDispatcher().onAdClicked(adResponse);
        }
    }

    @Override
    public void onDismiss() {
        // do nothing
    }
}
