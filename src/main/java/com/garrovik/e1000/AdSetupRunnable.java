/*
 * Builds the on-screen ad banner when posted to the UI thread by initAds. It adds a full-screen
 * vertical LinearLayout over the Unity activity's content, sets AdWhirl's static targeting options
 * and creates the AdWhirlLayout from the stored AdWhirl id. When the four-argument init turned
 * Jumptap on, it also builds Jumptap widget settings and a JtAdView with a JtAdListener. All
 * results go into static fields of AdWhirlPluginActivity that showBanner, RequestAdsRunnable and
 * the listeners later read, so init must run before this does.
 */
package com.garrovik.e1000;

import static com.garrovik.e1000.AdWhirlPluginActivity.adViewJT;
import static com.garrovik.e1000.AdWhirlPluginActivity.adWhirlLayout2;
import static com.garrovik.e1000.AdWhirlPluginActivity.adWhirl_id;
import static com.garrovik.e1000.AdWhirlPluginActivity.init_Jumptap;
import static com.garrovik.e1000.AdWhirlPluginActivity.jtSettings;
import static com.garrovik.e1000.AdWhirlPluginActivity.layout;
import static com.garrovik.e1000.AdWhirlPluginActivity.pub_id_JT;
import static com.garrovik.e1000.AdWhirlPluginActivity.site_id_JT;
import static com.garrovik.e1000.AdWhirlPluginActivity.spot_id_JT;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The type Ad setup runnable.
 */
class AdSetupRunnable implements Runnable {
	
	@Override
    public void run() {
		
    	//container
    	layout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
    	// Vertical orientation stacks children from the top, so the single banner added by
    	// showBanner sits at the top of the screen.
    	layout.setOrientation(LinearLayout.VERTICAL); 
    	layout.setGravity(Gravity.TOP);
    	layout.setGravity(Gravity.CENTER_HORIZONTAL);
    	// addContentView adds the container on top of the existing Unity view instead of replacing
    	// it, and FILL_PARENT on both axes makes it cover the screen.
    	UnityPlayer.currentActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	
        // Base banner size in density-independent units, scaled to pixels below.
        final int adKitWidth = 320;
        final int adKitHeight = 52;
        int adWhirlWidth = adKitWidth;
        int adWhirlHeight = adKitHeight;
        //Based on the resolution, scale up the ad kit banner width and height
        DisplayMetrics metrics = UnityPlayer.currentActivity.getResources().getDisplayMetrics();            
        // The cast truncates, so density 1.5 gives 480 by 78 pixels and density 2.0 gives 640 by
        // 104.
        adWhirlWidth = (int) (metrics.density*adKitWidth);
        adWhirlHeight = (int) (metrics.density*adKitHeight);
		    	
		//AdWhirl targeting settings
        AdWhirlTargeting.setAge(23);
        // These targeting settings are static, so they apply to every AdWhirl layout in the
        // process, not only the one created below.
        AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.MALE);
        String[] str = { "online","games","gaming" };
        AdWhirlTargeting.setKeywordSet(new HashSet<String>(Arrays.asList(str)));
        AdWhirlTargeting.setPostalCode("30000");
        AdWhirlTargeting.setTestMode(false);
        com.adwhirl.adapters.AdWhirlAdapter.setGoogleAdSenseAppName("AdWhirl Test App");
        com.adwhirl.adapters.AdWhirlAdapter.setGoogleAdSenseCompanyName("AdWhirl");
        // 1000*60*5 is 300000 milliseconds.
        com.adwhirl.AdWhirlManager.setConfigExpireTimeout(1000*60*5); //5 MIN
        
        //AdWhirlLayout
        adWhirlLayout2 = new AdWhirlLayout(UnityPlayer.currentActivity, adWhirl_id);
        
        // do stuff related to Jumptap only if Jumptap is used
        if(init_Jumptap){
        	// (api) JtAdSettings
        	jtSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
            // The ids come from the four-argument init, the only path that also sets init_Jumptap.
            jtSettings.setPublisherId(pub_id_JT);
            jtSettings.setSiteId(site_id_JT);
            jtSettings.setSpotId(spot_id_JT);

			// A failed package lookup is only logged, and setup goes on with the settings lacking
			// application id and version.
			try {
				PackageManager pm = UnityPlayer.currentActivity.getApplicationContext().getPackageManager();
				PackageInfo pi = pm.getPackageInfo(UnityPlayer.currentActivity.getApplicationContext().getPackageName(), 0);
				jtSettings.setApplicationId(pi.packageName);
				jtSettings.setApplicationVersion(pi.versionName);
			} catch(Throwable e){
	           	Log.e("JtAd", "error at PackageManager");
			}

            jtSettings.setAge("23");
            jtSettings.setGender("m");
            jtSettings.setCountry("FR");
            //api jtAdView
            try{
	            // Uses the activity held by the new AdWhirlLayout rather than
	            // UnityPlayer.currentActivity directly.
	            Activity act = adWhirlLayout2.activityReference.get();
	            adViewJT = new JtAdView(act, jtSettings);
            } catch(JtException ex){
            	ex.printStackTrace();
            	Log.e("JtAd", "error at JtAdSettings");
            	Log.e("JtAd", ex.toString());
            	Log.e("JtAd", adWhirlLayout2.activityReference.get().getClass().toString());
            }
            // The listener is attached only when the view exists; a null adViewJT later makes
            // RequestAdsRunnable report failure.
            if (adViewJT != null) {
            	adViewJT.setAdViewListener(new JtAdListener(this));
            } else {
            	Log.e("JtAd", "Not initialized");
            }
		}
        // The callback's JTRequestAds posts RequestAdsRunnable, which reads the adViewJT assigned
        // above.
        adWhirlLayout2.setAdWhirlInterface(new AdWhirlCallback(this));
        
        // Caps the banner at the density-scaled size computed earlier.
        adWhirlLayout2.setMaxWidth(adWhirlWidth);
        adWhirlLayout2.setMaxHeight(adWhirlHeight);
        // Set last, so showBanner sees init as true only once layout and adWhirlLayout2 are both
        // assigned.
        AdWhirlPluginActivity.init = true;
	}	
}
