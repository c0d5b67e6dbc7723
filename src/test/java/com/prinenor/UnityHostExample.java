/*
 * Calls each plug-in in turn from one launched BulkyFBActivity, as the Unity side would, and
 * prints every message logged for Unity; nothing is asserted.
 */
package com.prinenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.garrovik.e1000.AdWhirlPluginActivity;
import com.mi.bt.BluetoothManager;
import com.tapjoy.TapjoyPluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the part of the game's C# side, which is not here, and prints what reached Unity.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playTheGamesCalls() {
		// The manifest's launcher, started as Android starts it.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity game = Robolectric.buildActivity(BulkyFBActivity.class, launch).setup().get();

		// The four-argument init passes Jumptap ids as well as the AdWhirl key.
		AdWhirlPluginActivity.init("adwhirl-key", "jumptap-publisher", "jumptap-site", "jumptap-spot");
		AdWhirlPluginActivity.showBanner();

		TapjoyPluginActivity.Init("tapjoy-app-id", "tapjoy-secret");
		TapjoyPluginActivity.getTapPoints();
		TapjoyPluginActivity.spendTapPoints(10);

		// With the adapter off, init first asks to enable Bluetooth and then asks for
		// discoverability, so two prompts are answered, both with RESULT_OK.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothManager.init();
		answerBluetoothPrompt(game); // enable Bluetooth
		answerBluetoothPrompt(game); // make this device discoverable
		BluetoothManager.searchForAllDevice();
		// Ends the discovery with no device found; idling lets the receivers run before the log is
		// printed.
		game.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();

		PrinenorProxyActivity.onNewIntent(new Intent(Intent.ACTION_VIEW));

		for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity")) {
			System.out.println(message.msg);
		}
	}

	/**
	 * Takes the BluetoothManager activity the game launched, builds it, and answers the prompt
	 * that activity opened.
	 */
	private static void answerBluetoothPrompt(Activity game) {
		Intent started = shadowOf(game).getNextStartedActivity();
		Activity manager = Robolectric.buildActivity(BluetoothManager.class, started).setup().get();
		shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivity(), Activity.RESULT_OK, null);
	}
}
