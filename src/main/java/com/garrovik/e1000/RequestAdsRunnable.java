/*
 * Runs on the UI thread when AdWhirl fires the Jumptap custom event. It shows adViewJT inside the
 * AdWhirl layout through the layout's handler, or reports failure when no Jumptap view exists, and
 * then schedules the next rotation either way.
 */
package com.garrovik.e1000;

import android.util.Log;

import com.adwhirl.AdWhirlLayout;

class RequestAdsRunnable implements Runnable {

    private final AdWhirlCallback owner;

    RequestAdsRunnable(AdWhirlCallback adWhirlCallback) {
        owner = adWhirlCallback;
    }

    @Override
    public void run() {
        Log.i("JtAd", "JTRequestAds has been called");
        AdWhirlPluginActivity.adWhirlLayout2.adWhirlManager.resetRollover();
        // Null when Jumptap was never enabled or the view could not be built.
        if (AdWhirlPluginActivity.adViewJT != null) {
            Log.i("JtAd", "and is now handled by AdWhirl");
            AdWhirlPluginActivity.adWhirlLayout2.handler.post(new AdWhirlLayout.ViewAdRunnable(AdWhirlPluginActivity.adWhirlLayout2, AdWhirlPluginActivity.adViewJT));
        } else {
            AdWhirlPluginActivity.onCustomAdFailure();
        }
        AdWhirlPluginActivity.adWhirlLayout2.rotateThreadedDelayed();
    }
}
