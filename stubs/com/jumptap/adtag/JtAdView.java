/*
 * Stand-in for the Jumptap SDK's JtAdView: a plain solid view that holds its listener.
 * Jumptap's server is not here; a test plays it through getAdViewListener().
 */
package com.jumptap.adtag;

import android.app.Activity;
import android.view.View;

import com.jumptap.adtag.utils.JtException;

public class JtAdView extends View {
	private JtAdViewListener adViewListener;

	public JtAdView(Activity activity, JtAdWidgetSettings widgetSettings) throws JtException {
		super(checkActivity(activity));
		setBackgroundColor(0xFF2E7D32); // placeholder for the ad's art: solid green
	}

	private static Activity checkActivity(Activity activity) throws JtException {
		if (activity == null) {
			throw new JtException("JtAdView needs an activity");
		}
		return activity;
	}

	public void setAdViewListener(JtAdViewListener adViewListener) {
		this.adViewListener = adViewListener;
	}

	public JtAdViewListener getAdViewListener() {
		return adViewListener;
	}
}
