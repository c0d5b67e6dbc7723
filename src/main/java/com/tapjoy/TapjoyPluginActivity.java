/*
 * Bridges a Unity game to the Tapjoy SDK on Android: Unity calls the static methods, each of which
 * posts its work to the UI thread of UnityPlayer.currentActivity and calls the singleton returned
 * by TapjoyConnect.getTapjoyConnectInstance(). Results go back to Unity through UnitySendMessage
 * to the "TapjoyAndroidManager" object, under the method names the C# side must expose. Init must
 * run before any other call, because requestTapjoyConnect is what creates the instance the other
 * methods fetch. Static fields share the credentials, the banner container and the last banner
 * view across calls.
 */
package com.tapjoy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class TapjoyPluginActivity extends UnityPlayerActivity {

	// Global
	static View bannerView;
	/**
	 * Holds the container added by the most recent showBannerAd call; removeBannerAd empties it
	 * but leaves it attached, and the next showBannerAd detaches it from its parent.
	 */
	static LinearLayout linearLayout=null;
	
  /**
   * Init overwrites both credentials, and its Runnable reads these fields when it runs on the UI
   * thread rather than when Init was called.
   */
  static String appIdTapjoy = "YOUR_TAPJOY_APP_ID";
  static String secretKeyTapjoy = "YOUR_TAPJOY_SECRET_KEY";
  /**
   * Filled only by getUdid's UI-thread Runnable, so it stays empty until that Runnable has run.
   */
  static String udid = "";

  final Handler mHandler = new Handler();

  static String TAG = "TapjoyPluginActivity";

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Does not call super, so a back press runs only the points refresh below (once Init has run)
     * and none of the base activity's back handling.
     */
    @Override
    public void onBackPressed() {
    	Log.e("TapJoy","onBackPressed Entered");
    	if(TapjoyConnect.getTapjoyConnectInstance() != null)	// not before Unity calls Init
        getTapPoints();
    }

    /**
     * Refreshes points each time the activity returns to the foreground, once Unity has called Init.
     */
    @Override
    public void onResume() {
        super.onResume();
    	Log.e("TapJoy","onResume Entered");
    	if(TapjoyConnect.getTapjoyConnectInstance() != null)	// not before Unity calls Init
        getTapPoints();
   }
    
    @Override
    public void onPause() {
        super.onPause();
    	Log.e("TapJoy","onPause Entered");
   }
    /**
     * Stores the credentials, then connects on the UI thread and registers a notifier that
     * forwards earned points to Unity.
     */
    public static void Init(String appId, String secret) {
    	appIdTapjoy = appId;
    	secretKeyTapjoy = secret;
        Log.d(TAG, "Init "+appIdTapjoy);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyConnect.requestTapjoyConnect(UnityPlayer.currentActivity,  appIdTapjoy,  secretKeyTapjoy); 

                // This line depends on requestTapjoyConnect having just run in the same Runnable,
                // which is why both steps share one Runnable in this order.
                TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
                    public void earnedTapPoints(int amount) {
                    	// UnitySendMessage carries only a string, so an amount of 25 is sent as
                    	// "25".
                    	UnityPlayer.UnitySendMessage("TapjoyAndroidManager","earnedTapPoints",""+amount);
                    }
                });
            }
        });
    	
    }
    
    /**
     * Builds a fresh full-screen vertical container, then asks Tapjoy for a display ad and puts
     * the returned view into that container when it arrives.
     */
    public static void showBannerAd() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 

        {
            public void run() {
        	try{
            	Log.e("TapJoy","Declaration du linearLayout");
            	if(linearLayout != null)
            		((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            	linearLayout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
            	linearLayout.setOrientation(LinearLayout.VERTICAL);
            	linearLayout.setGravity(Gravity.TOP);
            	linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            	 
            	// Each call replaces the previous full-screen LinearLayout, so only the one that
            	// linearLayout holds stays attached.
            	UnityPlayer.currentActivity.addContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            	
                // The response handler posts its view work back to the UI thread, so it can run no
                // matter which thread calls the notifier.
                TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(new TapjoyDisplayAdNotifier() {

                    public void getDisplayAdResponse(View view) {
                        bannerView = view;
                        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                            	// Clears any earlier banner so that only the newest ad view is
                            	// shown in the container.
                            	if(linearLayout != null)
                                	linearLayout.removeAllViews();
                                Log.e("TapJoy","getDisplayAdResponse");
                                // The base size of 320x50 is in density-independent units and is
                                // scaled to pixels: at density 2.0 it becomes 640x100, and at 1.5
                                // it becomes 480x75, with the cast truncating any fraction.
                                int bannerWidth = 320;
                                int bannerHeight = 50;
                                DisplayMetrics dm = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
                                float density = dm.density;
                                bannerWidth = (int)(bannerWidth*density);
                                bannerHeight = (int)(bannerHeight*density);

                                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
                                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                linearLayout.addView(bannerView, adParams);
                            }
                        });
                    } 


                    // On failure, the error is only logged; Unity gets no message, and the empty
                    // container stays attached.
                    public void getDisplayAdResponseFailed(String error) {
                    	Log.e("Tapjoy","getDisplayAdResponseFailed");
                    	Log.e("Tapjoy",error);
                    }
                });
        	}catch(Exception e){
        		Log.e("TapjoyPluginActivity", "exception adding banner: "+e.toString());
        	}
            }

        });
    } 
    
    /**
     * Removes the banner's views but keeps the container in the layout; showBannerAd detaches it
     * before adding a new one.
     */
    public static void removeBannerAd() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 

        {
            public void run() {
            	if(linearLayout != null)
                linearLayout.removeAllViews();
            }
        });
    }
    /**
     * Opens Tapjoy's offer wall on the UI thread; nothing is reported back to Unity.
     */
    static public void showOffers() {
        
      final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyConnect.getTapjoyConnectInstance().showOffers();
            }
        });
    }

    /**
     * Uses two steps: it fetches a full-screen ad for the given currency, and only the success
     * callback calls showFullScreenAd. A failure is only logged.
     */
    static public void showFullScreenAd(final String currencyId) {
        
      final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyConnect.getTapjoyConnectInstance().getFullScreenAdWithCurrencyID(currencyId, new TapjoyFullScreenAdNotifier() {
                    @Override
                    public void getFullScreenAdResponseFailed(int error) {
                        Log.d(TAG, "getFullScreenAdResponseFailed "+error);
                    }

                    @Override
                    public void getFullScreenAdResponse() {
                        Log.d(TAG, "getFullScreenAdResponse");
                        TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
                    }

                });
            }
        });
    }

    /**
     * Requests the daily reward ad; both the success and the failure callbacks go on to call
     * showDailyRewardAd.
     */
    static public void showDailyReward() {
        Log.d(TAG, "showDailyReward");
        final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyConnect.getTapjoyConnectInstance().getDailyRewardAd(new TapjoyDailyRewardAdNotifier() {
                    @Override
                    public void getDailyRewardAdResponse() {
                        Log.d(TAG, "getDailyRewardAdResponse");
                        TapjoyConnect.getTapjoyConnectInstance().showDailyRewardAd();
                    }

                    @Override
                    public void getDailyRewardAdResponseFailed(int error) {
                        Log.d(TAG, "getDailyRewardAdResponseFailed "+error);
                        TapjoyConnect.getTapjoyConnectInstance().showDailyRewardAd();
                    }
                });
            }
        });
    }

    /**
     * Same as the no-argument version, but the request names a currency ID; on failure, the error
     * code is not logged.
     */
    static public void showDailyReward(final String currencyId) {
        Log.d(TAG, "showDailyReward "+currencyId);
        final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyConnect.getTapjoyConnectInstance().getDailyRewardAdWithCurrencyID(currencyId, new TapjoyDailyRewardAdNotifier() {
                    @Override
                    public void getDailyRewardAdResponse() {
                        Log.d(TAG, "getDailyRewardAdResponse");
                        TapjoyConnect.getTapjoyConnectInstance().showDailyRewardAd();
                    }

                    @Override
                    public void getDailyRewardAdResponseFailed(int error) {
                        Log.d(TAG, "getDailyRewardAdResponseFailed");
                        TapjoyConnect.getTapjoyConnectInstance().showDailyRewardAd();
                    }
                });
            }
        });
    }

    /**
     * The current total is sent to Unity as a string under "getTapPoints"; a failure sends the
     * error text under "getTapPointsFailed", where error+"" turns a null into "null". onResume and
     * onBackPressed also call this method.
     */
    static public void getTapPoints() {
        final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {

                    @Override
                    public void getUpdatePoints(String curencyName, int pointTotal) {
                        UnityPlayer.UnitySendMessage("TapjoyAndroidManager", "getTapPoints", pointTotal+"");
                    }

                    @Override
                    public void getUpdatePointsFailed(String error) {
                        UnityPlayer.UnitySendMessage("TapjoyAndroidManager", "getTapPointsFailed", error+"");
                    }
                });

            }
        });
    }
    
    /**
     * Spends pts through Tapjoy; the success callback reports the point total it is given under
     * "spendTapPoints", and a failure reports the error text under "spendTapPointsFailed".
     */
    static public void spendTapPoints(final int pts) {
        final Activity currentActivity = UnityPlayer.currentActivity;
        
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pts,
                        new TapjoySpendPointsNotifier() {

                    @Override
                    public void getSpendPointsResponse(String curencyName, int pointTotal) {
                    	UnityPlayer.UnitySendMessage("TapjoyAndroidManager", "spendTapPoints", pointTotal+"");                    }

                    @Override
                    public void getSpendPointsResponseFailed(String error) {
                    	UnityPlayer.UnitySendMessage("TapjoyAndroidManager", "spendTapPointsFailed", error+"");
                    }

                }); 
            }
        });

    }

    /**
     * Passes the caller's identifier to Tapjoy on the UI thread; it needs the instance created by
     * Init.
     */
    static public void setUserId(final String uniqueIdentifier) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyConnect.getTapjoyConnectInstance().setUserID(uniqueIdentifier);
            }
        });
    }

    /**
     * Returns nothing to the caller: the ID is read on the UI thread and stored in the static udid
     * field, so a read right after this call can still see the old value.
     */
    static public void getUdid() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                udid = Settings.System.getString(UnityPlayer.currentActivity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        });
    }

}
