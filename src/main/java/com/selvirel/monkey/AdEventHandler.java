/*
 * Base class for the handlers that mediated adapters report to. Each receive, click and failure is
 * logged as a Firebase Analytics event, failures are kept in a synchronized list, and subclasses
 * collect received ads through addReceivedResponse. Subclasses must set analytics before any
 * callback arrives. They should call startLatencyTimer before requesting ads, because getLatency
 * measures from that call. The loaded flag, guarded by this object's monitor, is how concurrent
 * callbacks and timer tasks agree on whether a result was already dispatched.
 */
package com.selvirel.monkey;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AdEventHandler implements AdLifecycle {

    protected boolean loaded;

    /**
     * Synchronized because adapter callbacks add ads to this list while timer tasks read it.
     */
    protected List<AdResponse> receivedResponses = Collections.synchronizedList(new ArrayList<AdResponse>());

    protected List<AdResponse> failedResponses = Collections.synchronizedList(new ArrayList<AdResponse>());

    private long startTime;

    protected FirebaseAnalytics analytics;

    AdEventHandler() {

    }

    public void onReceiveAd(AdResponse response) {
        Bundle params = new Bundle();
        // String concatenation turns a null network name into the text null instead of throwing.
        params.putString("mediated", "" + response.getMediated());
        params.putLong("latency", getLatency());// 廣告反應時間
        analytics.logEvent("receiveAd", params);
    }

    public void onAdClicked(AdResponse response) {
        Bundle params = new Bundle();
        params.putString("mediated", "" + response.getMediated());//點擊廣告
        analytics.logEvent("clickAd", params);
    }

    public void startLatencyTimer(){
        startTime = System.currentTimeMillis();
    }

    /**
     * Before startLatencyTimer runs, startTime is 0, so this returns milliseconds since the epoch.
     */
    public long getLatency() {
        return System.currentTimeMillis() - startTime;
    }

    public void onAdFailed(AdResponse response) {
        Bundle params = new Bundle();
        params.putString("mediated", "" + response.getMediated());
        params.putString("error_code", "" + response.getResultCode());
        params.putString("message", "" + response.getErrorMessage());
        analytics.logEvent("failAd", params);

        failedResponses.add(response);
    }

    public List<AdResponse> getFailedResponses() {
        return this.failedResponses;
    }

    public List<AdResponse> getReceivedResponses() {
        return this.receivedResponses;
    }

    protected void setReceivedResponses(List<AdResponse> responses) {
        receivedResponses = responses;
    }

    /**
     * 加入收到的廣告回應
     */
    protected void addReceivedResponse(AdResponse response) {
        receivedResponses.add(response);
    }

    /**
     *是否廣告回應渲染
     */
    protected synchronized boolean isLoaded() {
        return this.loaded;
    }

    /**
     *廣告回應渲染
     * Returns true only for the call that marked it, so one winner is dispatched.
     */
    protected synchronized boolean markLoaded() {
        boolean first = !this.loaded;
        this.loaded = true;
        return first;
    }
}
