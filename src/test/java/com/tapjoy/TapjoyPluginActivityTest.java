/*
 * Tests the Tapjoy plug-in's static calls against a TapjoyConnect that keeps its point balance
 * locally and answers each request at once. Each test builds the plug-in activity to the created
 * state and connects with an app id and secret. It then checks what reached Unity under the log
 * tag Unity, what TapjoyConnect was asked to show under the tag Tapjoy, or the banner views added
 * to the activity.
 */
package com.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TapjoyPluginActivityTest {
	private ActivityController<TapjoyPluginActivity> controller;

	@Before
	public void connect() {
		// linearLayout is static, so it is cleared to drop a banner container left by an earlier
		// test. The controller stops at create so that tests drive start and resume themselves.
		TapjoyPluginActivity.linearLayout = null;
		controller = Robolectric.buildActivity(TapjoyPluginActivity.class).create();
		TapjoyPluginActivity.Init("app-42", "secret-7");
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void initConnectsAndEarnedPointsReachUnity() {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		assertEquals("app-42", tapjoy.getAppId());
		assertEquals("secret-7", tapjoy.getSecretKey());

		// earnPoints credits the balance and calls the notifier the plug-in registered, which
		// forwards the amount to Unity.
		tapjoy.earnPoints(25);
		assertEquals(List.of("TapjoyAndroidManager.earnedTapPoints(25)"), logs("Unity"));
	}

	@Test
	public void bannerAdIsShownAtItsScaledSizeThenRemoved() {
		TapjoyPluginActivity.showBannerAd();
		// The second call must not add another container.
		TapjoyPluginActivity.showBannerAd();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());

		assertEquals(1, TapjoyPluginActivity.linearLayout.getChildCount());
		View banner = TapjoyPluginActivity.linearLayout.getChildAt(0);
		float density = controller.get().getResources().getDisplayMetrics().density;
		// The banner is 320 by 50 dp scaled to pixels and truncated, so at density 2 it is 640 by
		// 100.
		assertEquals((int) (320 * density), banner.getLayoutParams().width);
		assertEquals((int) (50 * density), banner.getLayoutParams().height);

		TapjoyPluginActivity.removeBannerAd();
		assertEquals(0, TapjoyPluginActivity.linearLayout.getChildCount());
	}

	@Test
	public void balanceReachesUnityWhenAskedOnResumeAndOnBack() {
		TapjoyConnect.getTapjoyConnectInstance().earnPoints(30);
		// Clears the log so the earnedTapPoints message is gone and only balance reports are
		// counted.
		ShadowLog.reset();

		TapjoyPluginActivity.getTapPoints();
		controller.start().resume();
		controller.get().onBackPressed();

		// Three reports are expected: one for the direct call, one on resume and one on back, each
		// with the full 30 points.
		assertEquals(List.of("TapjoyAndroidManager.getTapPoints(30)", "TapjoyAndroidManager.getTapPoints(30)",
				"TapjoyAndroidManager.getTapPoints(30)"), logs("Unity"));
		controller.pause();
	}

	@Test
	public void resumeAndBackBeforeInitAskForNoPoints() {
		// Clearing the connection acts as if Init had never run, and resume and back then send
		// nothing to Unity.
		ReflectionHelpers.setStaticField(TapjoyConnect.class, "instance", null);
		controller.start().resume();
		controller.get().onBackPressed();
		assertEquals(List.of(), logs("Unity"));
	}

	@Test
	public void spendingReportsWhatRemainsOrWhyItFailed() {
		TapjoyConnect.getTapjoyConnectInstance().earnPoints(30);
		ShadowLog.reset();

		TapjoyPluginActivity.spendTapPoints(10);
		TapjoyPluginActivity.spendTapPoints(50);

		List<String> unity = logs("Unity");
		assertEquals("TapjoyAndroidManager.spendTapPoints(20)", unity.get(0));
		// Spending 10 of 30 leaves 20, so spending 50 then exceeds the balance and the failure
		// message carries the unchanged 20.
		assertTrue(unity.get(1), unity.get(1).startsWith("TapjoyAndroidManager.spendTapPointsFailed(Balance 20 "));
	}

	@Test
	public void adsAndOffersReachTheSdksShow() {
		TapjoyPluginActivity.showFullScreenAd("gold");
		TapjoyPluginActivity.showDailyReward();
		TapjoyPluginActivity.showDailyReward("gold");
		TapjoyPluginActivity.showOffers();

		// TapjoyConnect answers each request at once, and the log shows that each one ended in the
		// matching show call, with both daily-reward forms handled alike.
		assertEquals(List.of("showFullScreenAd", "showDailyRewardAd", "showDailyRewardAd", "showOffers"), logs("Tapjoy"));
	}

	@Test
	public void userIdReachesTheSdkAndUdidIsTheAndroidId() {
		TapjoyPluginActivity.setUserId("player-9");
		assertEquals("player-9", TapjoyConnect.getTapjoyConnectInstance().getUserID());

		// Robolectric answers Settings.System, where the code reads ANDROID_ID, without a device's redirect.
		Settings.System.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		TapjoyPluginActivity.getUdid();
		assertEquals("a1b2c3d4", TapjoyPluginActivity.udid);
	}
}
