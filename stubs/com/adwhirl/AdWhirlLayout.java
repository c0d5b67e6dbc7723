/*
 * Stand-in for the AdWhirl SDK's AdWhirlLayout: the ad mediation service is not here. It holds the
 * custom-event interface and the maximum size it is given, shows a view handed to ViewAdRunnable,
 * and logs under the tag "AdWhirl" the rollovers and rotations that the server would act on.
 * runCustomEvent is what a test or the example calls in place of AdWhirl's server choosing a
 * custom event.
 */
package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class AdWhirlLayout extends RelativeLayout {
	static final String TAG = "AdWhirl";

	public final WeakReference<Activity> activityReference;
	public final AdWhirlManager adWhirlManager = new AdWhirlManager();
	public final Handler handler = new Handler(Looper.getMainLooper());

	private AdWhirlInterface adWhirlInterface;
	private int maxWidth;
	private int maxHeight;

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		activityReference = new WeakReference<Activity>(context);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	/** Calls the custom event's method of that name on the AdWhirlInterface; rolls over if it fails. */
	public void runCustomEvent(String functionName) {
		try {
			Method method = adWhirlInterface.getClass().getMethod(functionName);
			method.setAccessible(true);
			method.invoke(adWhirlInterface);
		} catch (Exception e) {
			Log.e(TAG, "Custom event " + functionName + " failed", e);
			rollover();
		}
	}

	public void rollover() {
		Log.i(TAG, "rollover");
	}

	public void rotateThreadedDelayed() {
		Log.i(TAG, "rotateThreadedDelayed");
	}

	public static class ViewAdRunnable implements Runnable {
		private final AdWhirlLayout adWhirlLayout;
		private final View nextView;

		public ViewAdRunnable(AdWhirlLayout adWhirlLayout, View nextView) {
			this.adWhirlLayout = adWhirlLayout;
			this.nextView = nextView;
		}

		@Override
		public void run() {
			adWhirlLayout.removeAllViews();
			adWhirlLayout.addView(nextView);
		}
	}
}
