/*
 * Runs one ad request across a list of mediated networks and hands one ad or one error to the
 * owning request's dispatcher. load first serves unexpired, undisplayed cache entries, then asks
 * each network once. Unless the request is preloading, it also schedules a polling task and a
 * deadline task on one Timer. Network callbacks arrive in onReceiveAd and onAdFailed: an ad from a
 * primary network is dispatched at once, and other ads are queued for a timer task to choose from
 * or to report failure. The loaded flag is how these paths agree that a result was already sent,
 * and the owner is held weakly so that a discarded request stops the work.
 */
package com.selvirel.monkey;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

class MediatedAdLoader extends AdEventHandler {

    private final WeakReference<NativeAdRequest> ownerRef;
    private Timer timer;
    private String tag;
    /**
     * Times in milliseconds; the constructor always replaces these defaults with the request's
     * parameters.
     */
    private long primaryDelay = 4000;
    private long period = 1000;
    private long deadline = 6000;
    private LinkedList<MediatedLoader> mediatedList;
    /**
     * Names already asked during this loader's lifetime, so a second load on the same instance
     * asks none of them again.
     */
    private HashSet<MediatedName> reservedNames = new HashSet<>();

    public MediatedAdLoader(NativeAdRequest request) {

        this.primaryDelay = request.getRequestParamete().getPrimaryDelay();
        this.period = request.getRequestParamete().getPeriod();
        this.deadline = request.getRequestParamete().getDeadline();
        this.ownerRef = new WeakReference<NativeAdRequest>(request);
        this.tag = MediatedAdLoader.class.getName();
        this.timer = new Timer();
        this.analytics = FirebaseAnalytics.getInstance(request.getContext());


        // Independent requests take their network lists from the request itself and others from
        // the shared Monkey instance; a null media type, or one other than INTERSTITIAL or NATIVE,
        // keeps the native list.
        if (request.isIndependent()) {
            // Like shared requests, independent ones default to their native list.
            this.mediatedList = request.getNativeMediatedAdViews();

            if (request.getRequestParamete().getMediaType() != null) {
                if (request.getRequestParamete().getMediaType().equals(MediaType.INTERSTITIAL)) {

                    this.mediatedList = request.getInterstitialMediatedAdViews();
                } else if (request.getRequestParamete().getMediaType().equals(MediaType.NATIVE)) {

                    this.mediatedList = request.getNativeMediatedAdViews();
                }
            }
        } else {
            this.mediatedList = Monkey.getInstance().getNativeMediatedAdViews();

            if (request.getRequestParamete().getMediaType() != null) {
                if (request.getRequestParamete().getMediaType().equals(MediaType.INTERSTITIAL)) {

                    this.mediatedList = Monkey.getInstance().getInterstitialMediatedAdViews();
                } else if (request.getRequestParamete().getMediaType().equals(MediaType.NATIVE)) {

                    this.mediatedList = Monkey.getInstance().getNativeMediatedAdViews();
                }
            }
        }
    }

    /**
     *  先查看cache後再向各廣告平台請求
     */
   @Override
    public void load(){
        // Started before any network is asked, so the latency logged in onReceiveAd covers cache
        // hits as well as network answers.
        startLatencyTimer();

        final NativeAdRequest request = ownerRef.get();
        if( request == null ){ Log.e(tag, "Owner is null"); return; }
        Log.e(tag, "Loop mediated list");

        for(final MediatedLoader mediatedAd: mediatedList) {
            Log.d(tag, "loop requestAd mediated: " + mediatedAd.getMediatedName());

            // Facebook is asked only when it is a primary network for this request.
            if (mediatedAd.getMediatedName() == MediatedName.Facebook) {
                if (!request.isPrimaryMediated(MediatedName.Facebook)) {
                    continue;
                }
            }

            final String key = Monkey.buildCacheKey(mediatedAd.getMediatedName(), request.getMediaType(),
                    mediatedAd.getPlacementId());

            final AdResponse cachedAd = Monkey.getInstance().getCache(key);
            // A usable cache entry replaces a network request; while preloading, the entry is
            // simply kept and the network is skipped.
            if (cachedAd != null && !cachedAd.isDisplayed() && !cachedAd.hasExpired()) {
                Bundle params = new Bundle();
                if (!request.isPreloading()) {
                    Log.d(tag, "cacheHit mediated: " + mediatedAd.getMediatedName());
                    params.putString("mediated", "" + cachedAd.getMediated());
                    analytics.logEvent("cahceHit", params);
                    // Goes through onReceiveAd, so a cached ad follows the same primary,
                    // second-tier and queue rules as a fresh one.
                    onReceiveAd(cachedAd);
                }
                continue;
            }

            // A name reserved by this or an earlier load is not asked again; if two loaders in the
            // list share a name, only the first is requested.
            if (reserveName(mediatedAd.getMediatedName())) {//確保不會重複reserve
                mediatedAd.requestAd(ownerRef.get().getContext(), this);
                Bundle params = new Bundle();
                params.putString("mediated", "" + mediatedAd.getMediatedName());
                analytics.logEvent("requestAd", params);
            }
        }

        if (!request.isPreloading()) {//預載時不需要做
            if(! isLoaded() ) {//是否回應渲染
                // Polling task: it first runs primaryDelay ms after load and then every period ms.
                // For example, with 4000 and 1000 it runs at 4 s, 5 s, 6 s and so on, until it
                // dispatches, sees that every network failed, or finds the owner gone.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {// 利用計時更新廣告平台廣告載入狀況
                        Log.d(tag, "timer onReceiveAd");
                        final NativeAdRequest request = ownerRef.get();
                        if (request == null) {
                            timer.cancel();
                            Log.e(tag, "Owner is null");
                            return;
                        }

                        List<AdResponse> result = getReceivedResponses();
                        if (result != null && result.size() >= 1) {
                            // Timer.cancel also discards the deadline task, so no timeout is
                            // reported after this point.
                            timer.cancel();

                            if (!markLoaded()) {
                                Log.d(tag, "is Loaded");

                            } else {
                                //優先渲染第二順位廣告平台的廣告
                                if(Monkey.getInstance().isSecondMediated(result.get(0).getMediated())){
                                    request.getAdDispatcher().dispatchAd(result.get(0));
                                }else {
                                    Random random = new Random();
                                    int randomNumber = random.nextInt(result.size());
                                    request.getAdDispatcher().dispatchAd(result.get(randomNumber));
                                }
                            }
                        }else{//當廣告未收到時，抓取failed arraylist的第1個元素

                            List<AdResponse> responses = getFailedResponses();

                            // Example: with 3 networks in the list, the third failure ends polling
                            // and the first failure recorded is sent as the error.
                            if(responses != null && responses.size() == mediatedList.size() && responses.size() > 0) {//當全部失敗時
                                timer.cancel();
                                // Setting the flag makes onReceiveAd drop any ad that arrives
                                // after this error.
                                markLoaded();

                                AdResponse response = responses.get(0);
                                request.getAdDispatcher().dispatchError(response,
                                        response.getResultCode(), response.getErrorMessage());
                            }
                        }
                    }
                }, primaryDelay, period);

                // Deadline task: it runs once, deadline ms after load, and cancels the timer so
                // polling stops; it reports only if it is first to mark the request loaded.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {// time out
                        Log.d(tag, "time out onReceiveAd");

                        timer.cancel();
                        if (!markLoaded()) {
                            return;
                        }

                        NativeAdRequest request = ownerRef.get();
                        if (request == null) {
                            Log.e(tag, "Owner is null");
                            return;
                        }

                        List<AdResponse> responses = getReceivedResponses();

                        // With no ad queued, the error is the first recorded failure, or a built
                        // ALL_MEDIATED_TIMEOUT response under DynamicAll when no network answered
                        // at all.
                        if (responses != null && responses.size() == 0) {//未收到廣告
                            List<AdResponse> failResponses = getFailedResponses();
                            if (failResponses == null || failResponses.size() < 1) {

                                AdResponse response = new AdResponse(request.getRequestParamete().getMediaType(),
                                        MediatedName.DynamicAll, null, null);

                                response.setErrorMessage("ALL_MEDIATED_TIMEOUT");
                                response.setResultCode(ResultCode.ALL_MEDIATED_TIMEOUT);

                                request.getAdDispatcher().dispatchError(response, ResultCode.ALL_MEDIATED_TIMEOUT,
                                        "ALL_MEDIATED_TIMEOUT");

                            } else {//有失敗的回應
                                AdResponse response = failResponses.get(0);
                                request.getAdDispatcher().dispatchError(response, response.getResultCode(), response.getErrorMessage());
                            }
                        } else {//收到廣告

                            // Unlike the polling task, this gives no preference to a second-tier
                            // ad at index 0; the pick is uniform over all queued ads.
                            Random random = new Random();
                            int randomNumber = random.nextInt(responses.size());
                            request.getAdDispatcher().dispatchAd(responses.get(randomNumber));
                        }
                    }
                }, deadline);
            }
        }
        // No task is scheduled: the timer's thread is ended.
        if (request.isPreloading() || isLoaded()) {
            destroy();
        }
    }

    @Override
    public void destroy() {
        // Drops both timer tasks and ends the timer thread. Scheduling on a cancelled Timer throws
        // IllegalStateException, so load must not run again on this instance after destroy or
        // after a task has cancelled the timer.
        timer.cancel();
    }

    /**
     * 記錄已請求的廣告平台，已請求過則回傳false
     */
    private synchronized boolean reserveName(MediatedName name) {
        return reservedNames.add(name);
    }

    /**
     * 收到廣告後
     */
    @Override
    public void onReceiveAd(final AdResponse response) {
        Log.d(tag, "onReceiveAd mediated: "+ response.getMediated());
        // Logs the receiveAd event and its latency before any routing, so cache hits, preload
        // results and late ads are all counted.
        super.onReceiveAd(response);
        final NativeAdRequest request = ownerRef.get();


        if(request == null) {
            Log.d(tag, "owner is null");
            // The ad is destroyed because no request is left to show it.
            response.destroy();
            return;
        }

        if (request.isPreloading()) {//預載時直接交給dispatcher
            Log.d(tag, "preLoading received :"+ response.getMediated());
            request.getAdDispatcher().dispatchAd(response);
            return;
        }

        // Only Facebook ads are cached. The key is built from network, media type and placement,
        // the same parts load uses to look the ad up on a later request.
        if (response.getMediated() == MediatedName.Facebook) {
            final String key = Monkey.buildCacheKey(
                    response.getMediated(), response.getMediaType(), response.getLoader().getPlacementId());
            Monkey.getInstance().putCache(key, response);// 緩存fb廣告
        }

        // Late ads are dropped here, though a Facebook ad has already been stored in the cache
        // above.
        if( isLoaded() ) {
            Log.d(tag, "is Loaded");
            return;
        }

        // An ad from a primary network is dispatched at once without waiting for the polling task.
        if( request.isPrimaryMediated(response.getMediated()) ) {
            Log.d(tag, "onReceiveAd is primary mediated: "+ response.getMediated());
            // A timer task may have dispatched since the isLoaded check above.
            if (!markLoaded()) {
                return;
            }
            // Cancelling stops both timer tasks from running later.
            timer.cancel();
            request.getAdDispatcher().dispatchAd(response);
            return;
        }

        // Second-tier ads go to the front of the queue, which the polling task checks first; if
        // two arrive, the later one takes index 0.
        if( Monkey.getInstance().isSecondMediated(response.getMediated()) ) {
            getReceivedResponses().add(0,response);
            return;
        }

        // Ads from other networks are appended and chosen at random by a timer task.
        addReceivedResponse(response);

    }

    @Override
    public void onAdClicked(AdResponse response) {
        super.onAdClicked(response);
        final NativeAdRequest request = ownerRef.get();

        if( request != null ) {
            // The click is logged by the base class, then forwarded if the owner still exists.
            request.getAdDispatcher().dispatchClick(response);
        }
    }

    @Override
    public void onDismiss() {
        final NativeAdRequest request = ownerRef.get();
        if( request != null ) {
            request.getAdDispatcher().dispatchDismiss();
        }
    }
}
