/*
 * Defines the callbacks that report an ad's outcome: a received ad, a failure with a result code
 * and message, or a click.
 */
package com.selvirel.monkey;

interface AdEventListener {
    void onReceiveAd(AdResponse adResponse);
    void onAdFailed(AdResponse adResponse, ResultCode resultCode, String displayMessage);
    void onAdClicked(AdResponse adResponse);
}
