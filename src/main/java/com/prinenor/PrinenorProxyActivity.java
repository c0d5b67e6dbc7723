/*
 * Forwards activity-result and new-intent callbacks, each logged first, to the shared static
 * BulkyFBActivity.instance.
 */
package com.prinenor;

import android.content.Intent;
import android.util.Log;

public class PrinenorProxyActivity {
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("PrinenorProxyActivity", "+onActivityResult()");
		// Throws NullPointerException if instance has not been assigned yet.
		BulkyFBActivity.instance.onActivityResult(requestCode, resultCode, data);
	}

	public static void onNewIntent(Intent intent) {
		Log.v("PrinenorProxyActivity", "+onNewIntent()");
		BulkyFBActivity.instance.onNewIntent(intent);
	}
}
