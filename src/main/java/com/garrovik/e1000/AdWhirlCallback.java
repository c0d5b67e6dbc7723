package com.garrovik.e1000;

import com.adwhirl.AdWhirlLayout;
import com.unity3d.player.UnityPlayer;

/**
 * The type Ad whirl callback.
 */
class AdWhirlCallback implements AdWhirlLayout.AdWhirlInterface {
	
	private final AdSetupRunnable owner;

    /**
     * Instantiates a new Ad whirl callback.
     *
     * @param owner the owner
     */
    AdWhirlCallback(AdSetupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void adWhirlGeneric() {
        //Nothing
    }

    /**
     * Custom event handler for the Jumptap ad; AdWhirl looks it up by name.
     */
    public void JTRequestAds() {
        // Called by AdWhirl when it picks the Jumptap custom event; the name must match the event
        // configured in AdWhirl.
        UnityPlayer.currentActivity.runOnUiThread(new RequestAdsRunnable(this));
	}
}
