/*
 * Drives the AdWhirl plug-in's static entry points from a Robolectric activity and checks the
 * views it builds and the ad-rotation calls it makes. Each test resets the plug-in's static state
 * and then calls init, initAds, showBanner or hideBanner. It then reads back either the content
 * view tree or the AdWhirl log, where AdWhirlLayout and AdWhirlManager record each resetRollover,
 * rollover and rotateThreadedDelayed in order. Jumptap is exercised by running AdWhirl's custom
 * event by name and by calling the listener that the plug-in set on its Jumptap view.
 */
package com.garrovik.e1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.jumptap.adtag.JtAdViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdWhirlPluginActivityTest {
	private AdWhirlPluginActivity activity;

	@Before
	public void startActivity() {
		// These fields are static and keep their values from one test to the next, so they are
		// cleared before the activity is built; a banner or Jumptap view left by an earlier test
		// would otherwise change the counts checked below.
		AdWhirlPluginActivity.init = false;
		AdWhirlPluginActivity.init_Jumptap = false;
		AdWhirlPluginActivity.adViewJT = null;
		AdWhirlPluginActivity.layout = null;
		activity = Robolectric.buildActivity(AdWhirlPluginActivity.class).setup().get();
	}

	/**
	 * Gives the messages logged under the AdWhirl tag, oldest first. runCustomEvent also logs its
	 * own failure under this tag, so an exact match of this list also proves that the custom event
	 * did not throw.
	 */
	private static List<String> adWhirlCalls() {
		return ShadowLog.getLogsForTag("AdWhirl").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void showBannerPutsTheAdWhirlLayoutInOneContainerAtItsScaledSize() {
		// The one-argument init passes no Jumptap ids, and the last assertion checks that this
		// leaves adViewJT null.
		AdWhirlPluginActivity.init("adwhirl-key");
		AdWhirlPluginActivity.showBanner();

		assertEquals(1, content().getChildCount());
		assertSame(AdWhirlPluginActivity.layout, content().getChildAt(0));
		assertEquals(1, AdWhirlPluginActivity.layout.getChildCount());
		AdWhirlLayout banner = AdWhirlPluginActivity.adWhirlLayout2;
		assertSame(banner, AdWhirlPluginActivity.layout.getChildAt(0));
		// The maximum size is 320 by 52 dp converted to pixels and truncated, so at density 1.5 it
		// is 480 by 78.
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals((int) (density * 320), banner.getMaxWidth());
		assertEquals((int) (density * 52), banner.getMaxHeight());
		assertNull(AdWhirlPluginActivity.adViewJT);
	}

	@Test
	public void initWithJumptapIdsMakesAJumptapViewWithTheAppsIds() {
		AdWhirlPluginActivity.init("adwhirl-key", "pub-1", "site-2", "spot-3");
		AdWhirlPluginActivity.initAds();

		assertNotNull(AdWhirlPluginActivity.adViewJT);
		assertEquals("pub-1", AdWhirlPluginActivity.jtSettings.getPublisherId());
		assertEquals("site-2", AdWhirlPluginActivity.jtSettings.getSiteId());
		assertEquals("spot-3", AdWhirlPluginActivity.jtSettings.getSpotId());
		assertEquals(activity.getPackageName(), AdWhirlPluginActivity.jtSettings.getApplicationId());
		assertTrue(AdWhirlPluginActivity.adViewJT.getAdViewListener() instanceof JtAdListener);
	}

	@Test
	public void showBannerTwiceKeepsOneBannerThatHideBannerTakesOff() {
		// Hiding before any banner exists must not throw.
		AdWhirlPluginActivity.hideBanner(); // before any banner
		AdWhirlPluginActivity.init("adwhirl-key");
		AdWhirlPluginActivity.showBanner();
		AdWhirlLayout banner = AdWhirlPluginActivity.adWhirlLayout2;
		AdWhirlPluginActivity.showBanner();

		assertEquals(1, content().getChildCount());
		assertEquals(1, AdWhirlPluginActivity.layout.getChildCount());

		// Hiding empties the container but leaves it in the content view, so showing again reuses
		// the same banner without adding a second container.
		AdWhirlPluginActivity.hideBanner();
		assertEquals(0, AdWhirlPluginActivity.layout.getChildCount());

		AdWhirlPluginActivity.showBanner();
		assertSame(banner, AdWhirlPluginActivity.layout.getChildAt(0));
		assertEquals(1, content().getChildCount());
	}

	@Test
	public void jumptapCustomEventShowsTheJumptapViewInTheAdWhirlLayout() {
		AdWhirlPluginActivity.init("adwhirl-key", "pub-1", "site-2", "spot-3");
		AdWhirlPluginActivity.initAds();

		AdWhirlPluginActivity.adWhirlLayout2.runCustomEvent("JTRequestAds");
		// The Jumptap view is checked only after the main looper has run whatever the custom event
		// posted to it.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, AdWhirlPluginActivity.adWhirlLayout2.getChildCount());
		assertSame(AdWhirlPluginActivity.adViewJT, AdWhirlPluginActivity.adWhirlLayout2.getChildAt(0));
		assertEquals(List.of("resetRollover", "rotateThreadedDelayed"), adWhirlCalls());
	}

	@Test
	public void jumptapCustomEventWithoutJumptapRollsOver() {
		AdWhirlPluginActivity.init("adwhirl-key");
		AdWhirlPluginActivity.initAds();

		// Without Jumptap ids the custom event still runs, but it rolls over to the next network
		// instead of showing a view.
		AdWhirlPluginActivity.adWhirlLayout2.runCustomEvent("JTRequestAds");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, AdWhirlPluginActivity.adWhirlLayout2.getChildCount());
		assertEquals(List.of("resetRollover", "rollover", "rotateThreadedDelayed"), adWhirlCalls());
	}

	@Test
	public void jumptapAnswersRotateOnANewAdAndRollOverOtherwise() {
		AdWhirlPluginActivity.init("adwhirl-key", "pub-1", "site-2", "spot-3");
		AdWhirlPluginActivity.initAds();
		// This is the listener the plug-in set on its Jumptap view, called here as Jumptap's
		// server would call it.
		JtAdViewListener jumptap = AdWhirlPluginActivity.adViewJT.getAdViewListener();

		jumptap.onNewAd(AdWhirlPluginActivity.adViewJT, 0, "games");
		assertEquals(List.of("resetRollover", "rotateThreadedDelayed"), adWhirlCalls());

		// An error and a missing ad each cause one rollover, with no reset and no rotation.
		jumptap.onAdError(AdWhirlPluginActivity.adViewJT, 2, 500);
		jumptap.onNoAdFound(AdWhirlPluginActivity.adViewJT, 0);
		assertEquals(List.of("resetRollover", "rotateThreadedDelayed", "rollover", "rollover"), adWhirlCalls());
	}
}
