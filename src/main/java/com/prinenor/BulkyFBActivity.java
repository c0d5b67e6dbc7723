package com.prinenor;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity activity, launched first; PrinenorProxyActivity relays activity callbacks to
 * its running instance.
 */
public class BulkyFBActivity extends UnityPlayerActivity {
	/**
	 * Set again in each onCreate and not cleared here, so it refers to the most recently created
	 * game activity.
	 */
	static BulkyFBActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the launch
		// intent.
		setIntent(intent);
	}
}
