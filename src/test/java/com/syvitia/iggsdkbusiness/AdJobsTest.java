/*
 * Robolectric tests for the plugin's ad and analytics calls. Each test drives the plugin, or a
 * lifecycle step through controller, then compares the lines each SDK wrote to its named log. Some
 * tests also check the debug text that reached Unity.
 */
package com.syvitia.iggsdkbusiness;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdJobsTest extends PluginTestBase {

	@Test
	public void installReferrerReachesTheTrackersAndLaterTheAdLog() {
		// The Play install-referrer broadcast must reach three trackers. LoadAdLog later sends the
		// stored source on to IGGLogger.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
		later();
		assertTrue(logs("AdX").contains("install referrer utm_source=ads"));
		assertEquals(Arrays.asList("install referrer utm_source=ads"), logs("Tapcash"));
		assertTrue(logs("AppsFlyer").contains("install referrer utm_source=ads"));

		plugin.LoadAdLog();
		settle(() -> logs("adLog").contains("success"));
		assertEquals(Arrays.asList("source:utm_source=ads", "success"), logs("adLog"));
		assertEquals(Arrays.asList("adLog to SND: source=utm_source=ads extra="), logs("IGGLogger"));
	}

	@Test
	public void appsFlyerEventIsTracked() {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("level", 3);
		plugin.AddAppsFlyerEvent("level_up", values);
		assertTrue(logs("AppsFlyer").contains("trackEvent level_up {level=3}"));
	}

	@Test
	public void flurryCallsReachFlurryWithTheirDebugTextAndDestroyEndsTheSession() {
		// The true fifth argument lets debug text reach Unity; the next test shows that a false or
		// missing fifth argument keeps it out.
		plugin.InitFlurry("flurry-key", true, false, true, true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("k", "v");
		plugin.LogEvent("quest", params, true);
		plugin.LogEvent("tap");
		plugin.EndTimedEvent("quest", params);
		plugin.LogError("e1", "boom", "Crash");
		plugin.LogPageview();
		plugin.FlurrySetUserId("u1");
		plugin.FlurrySetUserAge(30);
		plugin.SetUserGender(true);
		plugin.SetUserLocation(1.5f, -2.5f);
		// With FlurryHelper's seconds*1000L, 20 seconds appears in the log as
		// continueSessionMillis 20000.
		plugin.SetSessionTimeout(20);
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("useHttps true", "captureUncaughtExceptions false", "logEnabled true", "startSession flurry-key",
				"logEvent quest {k=v} timed=true", "logEvent tap", "endTimedEvent quest {k=v}", "error e1 boom Crash", "pageView",
				"userId u1", "age 30", "gender female", "location 1.5,-2.5", "continueSessionMillis 20000", "endSession"), logs("Flurry"));
		assertEquals(10, sent("SopDebugLog", "GetMessage").size());
		assertEquals("InitFlurry -from IGGSDKPlugin log-", sent("SopDebugLog", "GetMessage").get(0));
	}

	@Test
	public void flurryDebugTextStaysOutOfUnityWithoutShowLog() {
		// This is the four-argument form of InitFlurry.
		plugin.InitFlurry("flurry-key", false, false, false);
		plugin.LogEvent("tap");
		plugin.InitFlurry("flurry-key", false, false, false, false);
		assertTrue(sent("SopDebugLog", "GetMessage").isEmpty());
		assertTrue(logs("Flurry").contains("logEvent tap"));
	}

	@Test
	public void tapjoyConnectsAndShowsItsOfferWallFromANewThread() {
		plugin.TapjoyInit();
		plugin.TapjoyOfferWall();
		settle(() -> logs("Tapjoy").size() == 2);
		assertEquals("connect YOUR_TAPJOY_APP_ID", logs("Tapjoy").get(0));
		assertTrue(logs("Tapjoy").get(1).startsWith("offer wall of YOUR_TAPJOY_APP_ID on "));
		// The offer-wall line names the thread it ran on, which must not be the test thread.
		assertFalse(logs("Tapjoy").get(1).endsWith(" on " + Thread.currentThread().getName()));
	}

	@Test
	public void tapcashConnectsShowsItsOfferWallAndIsReleasedOnDestroy() {
		plugin.TapcashInit();
		plugin.TapcashOfferWall();
		controller.pause().stop().destroy();
		// The offer wall appears over the plugin activity, and the destroy step releases the
		// connection.
		assertEquals(Arrays.asList("connect YOUR_TAPCASH_APP_ID", "offer wall of YOUR_TAPCASH_APP_ID over IGGSDKPlugin",
				"release YOUR_TAPCASH_APP_ID"), logs("Tapcash"));
	}

	@Test
	public void chartboostViewShowsAnInterstitialAndBackClosesIt() {
		plugin.OpenChartboost();
		// OpenChartboost only starts ChartBoostView. Building that activity runs
		// CreateChartboostData and then shows the Default interstitial.
		Intent intent = nextActivity();
		assertEquals(ChartBoostView.class.getName(), intent.getComponent().getClassName());
		ChartBoostView view = Robolectric.buildActivity(ChartBoostView.class, intent).setup().get();
		view.onBackPressed();
		assertTrue(view.isFinishing());
		assertTrue(logs("Chartboost").containsAll(Arrays.asList("start YOUR_CHARTBOOST_APP_ID for ChartBoostView",
				"showInterstitial Default", "onBackPressed closed=true")));
	}
}
