/*
 * Checks that PrinenorProxyActivity's static relays reach the BulkyFBActivity that registered
 * itself on create. A new intent becomes that activity's intent, and an activity result is passed
 * on without finishing or replacing the activity.
 */
package com.prinenor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinenorProxyActivityTest {

	@Test
	public void relaysNewIntentAndResultToTheRunningGameActivity() {
		BulkyFBActivity game = Robolectric.buildActivity(BulkyFBActivity.class).setup().get();
		assertSame(game, BulkyFBActivity.instance);

		Intent intent = new Intent("com.prinenor.SHARE").putExtra("from", "notification");
		// The relay is called statically, so no proxy activity is built.
		PrinenorProxyActivity.onNewIntent(intent);
		assertSame(intent, BulkyFBActivity.instance.getIntent());

		// The result goes through to the running activity's own onActivityResult without failing.
		PrinenorProxyActivity.onActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("picked", "yes"));
		assertSame(game, BulkyFBActivity.instance);
		assertFalse(game.isFinishing());
	}
}
