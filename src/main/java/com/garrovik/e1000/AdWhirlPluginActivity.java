/*
 * Exposes static entry points for Unity code that configure, show and hide an AdWhirl banner and
 * report Jumptap results back to AdWhirl. init stores the ids, initAds posts AdSetupRunnable to
 * the UI thread, and showBanner and hideBanner add or clear the AdWhirl layout inside the shared
 * container. onCustomAdFailure and onCustomAdSuccess are called from the Jumptap listener and
 * RequestAdsRunnable to move AdWhirl's rotation on. All state lives in static fields shared with
 * those classes.
 */
package com.garrovik.e1000;

import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Custom Activity to be used with AdWhirl.
 */
public class AdWhirlPluginActivity extends UnityPlayerActivity implements AdWhirlLayout.AdWhirlInterface {
	
	//settings for ad banner using jTap.com and AdWhirl - default ad provider
	public static JtAdWidgetSettings jtSettings = null;
	/**
	 * Stays null unless Jumptap was enabled and the JtAdView was built without error.
	 */
	public static JtAdView adViewJT;
	public static AdWhirlLayout adWhirlLayout2 = null;
	public static LinearLayout layout;
	/**
	 * Set true only at the end of AdSetupRunnable.run and read by showBanner.
	 */
	public static boolean init = false;
	
	/**
	 * Empty until init is called; AdSetupRunnable hands it to the AdWhirlLayout constructor.
	 */
	static String adWhirl_id = "";
	static String pub_id_JT = "";
	static String site_id_JT = "";
	static String spot_id_JT = "";
	
	/**
	 * Only the four-argument init sets this; the one-argument init leaves it as it was.
	 */
	static boolean init_Jumptap = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static void init(String adWhirl_id, String pub_id_JT, String site_id_JT, String spot_id_JT){
		AdWhirlPluginActivity.adWhirl_id = adWhirl_id;
		AdWhirlPluginActivity.pub_id_JT = pub_id_JT;
		AdWhirlPluginActivity.site_id_JT = site_id_JT;
		AdWhirlPluginActivity.spot_id_JT = spot_id_JT;
		
		AdWhirlPluginActivity.init_Jumptap = true;
	}
	
	/**
	 * Changes only the AdWhirl id, keeping any Jumptap ids and flag from an earlier call.
	 */
	public static void init(String adWhirl_id){
		AdWhirlPluginActivity.adWhirl_id = adWhirl_id;
	}
	
	public static void initAds() {
		UnityPlayer.currentActivity.runOnUiThread(new AdSetupRunnable());
	}
	
	public static void showBanner() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Already on the UI thread, so initAds runs the setup at once; layout and
				// adWhirlLayout2 are set before the addView below, even on a first
				// call.
				if(!init) {
					initAds();
				} else {
					// A view can have only one parent, so the layout added by the previous call is
					// removed before it is added again.
					layout.removeAllViews();
				}
				RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layout.addView(adWhirlLayout2, adWhirlLayoutParams);
			}
		});
	}
	
	static void onCustomAdFailure(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("JtAd", "CustomAdFailure");
				try{
					// rollover has AdWhirl move past the failed Jumptap slot; any exception is
					// only printed.
					adWhirlLayout2.rollover();
					} catch (Exception e) {
					    e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Unlike the failure path, this is not posted to the UI thread and runs on whatever thread
	 * calls it.
	 */
	static void onCustomAdSuccess(){
		Log.d("JtAd","AdSuccess");
		try {
			adWhirlLayout2.adWhirlManager.resetRollover();
            adWhirlLayout2.rotateThreadedDelayed();
        } catch (Exception e) {
            e.printStackTrace();
           	Log.i("JtAd", "onCustomAdSucces");
        } 
	}
	
	/*
	 * Hides the Ad
	 */
	public static void hideBanner() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check lets hideBanner run before any setup; it empties the container
				// but leaves it and init in place.
				if(layout != null)
				layout.removeAllViews();
			}
		});
	}
	
	@Override
	public void adWhirlGeneric() {
		  Log.e("AdWhirl SDK", "In adWhirlGeneric()");
	}
	
	@Override
	protected void onStop() {
		Debug.stopMethodTracing();
		super.onStop();
	}
}
