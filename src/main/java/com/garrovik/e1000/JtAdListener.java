/*
 * Receives Jumptap banner events and turns the outcome of an ad request into AdWhirl rotation
 * calls. A new ad calls onCustomAdSuccess, while an ad error or no ad found calls
 * onCustomAdFailure; focus changes and interstitial dismissal are only logged, and the remaining
 * events do nothing.
 */
package com.garrovik.e1000;

import android.util.Log;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;

class JtAdListener implements JtAdViewListener {

    private final AdSetupRunnable owner;

    JtAdListener(AdSetupRunnable adSetupRunnable) {
        owner = adSetupRunnable;
    }

    @Override
    public void onBannerClicked(JtAdView widget, int siteId) {
        //Nothing
    }

    @Override
    public void onBeginAdInteraction(JtAdView widget, int siteId) {
        //Nothing
    }

    @Override
    public void onContract(JtAdView widget, int siteId) {
        //Nothing
    }

    @Override
    public void onEndAdInteraction(JtAdView widget, int siteId) {
        //Nothing
    }

    @Override
    public void onExpand(JtAdView widget, int siteId) {
        //Nothing
    }

    @Override
    public void onHide(JtAdView widget, int siteId) {
        //Nothing
    }

    @Override
    public void onLaunchActivity(JtAdView widget, int siteId) {
        //Nothing
    }

    @Override
    public void onReturnFromActivity(JtAdView widget, int siteId) {
        //Nothing
    }

    @Override
    public void onAdError(JtAdView widget, int siteId, int code) {
        // The error code is only logged, then the request counts as failed so AdWhirl can move on.
        Log.i(AdWhirlPluginActivity.class.getSimpleName(), "onAdError: " + code);
        AdWhirlPluginActivity.onCustomAdFailure();
    }

    @Override
    public void onFocusChange(JtAdView widget, int siteId, boolean hasFocus) {
        Log.i(AdWhirlPluginActivity.class.getSimpleName(), "onFocusChange");
    }

    @Override
    public void onInterstitialDismissed(JtAdView widget, int exitErrorCode) {
        // Logged only, with no effect on rotation.
        Log.i(AdWhirlPluginActivity.class.getSimpleName(), "errorCode: " + exitErrorCode);
    }

    @Override
    public void onNewAd(JtAdView widget, int size, String category) {
        Log.i(AdWhirlPluginActivity.class.getSimpleName(), "onNewAd: " + category);
        // A received ad counts as a success for the current AdWhirl slot.
        AdWhirlPluginActivity.onCustomAdSuccess();
    }

    @Override
    public void onNoAdFound(JtAdView widget, int category) {
        Log.e(AdWhirlPluginActivity.class.getSimpleName(), "onNoAdFound: " + category);
        // No ad found is handled the same way as an error.
        AdWhirlPluginActivity.onCustomAdFailure();
    }
}
