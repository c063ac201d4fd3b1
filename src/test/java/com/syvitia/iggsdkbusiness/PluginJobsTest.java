/*
 * Checks the plugin's device-side jobs that need no server. These are tracking and lifecycle
 * forwarding at launch, local notifications through an alarm and an intent service, the scaled web
 * overlay, store links with their fallback, launcher shortcuts, and device facts. Each test starts
 * from the activity launch() built. Results are read from Robolectric shadows and from the log
 * tags the plugin writes.
 */
package com.syvitia.iggsdkbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

public class PluginJobsTest extends PluginTestBase {

	@Test
	public void launchStartsTrackingAndHandsLifecycleToChartboost() {
		// These two lines are already there because launch() ran the activity through setup before
		// the test body.
		assertEquals(Arrays.asList("key YOUR_APPSFLYER_DEV_KEY", "sendTracking com.syvitia.iggsdkbusiness with key YOUR_APPSFLYER_DEV_KEY"), logs("AppsFlyer"));
		// Back is forwarded with closed=false and does not finish the activity.
		plugin.onBackPressed();
		assertFalse(plugin.isFinishing());
		// Driving the rest of the lifecycle adds the pause, stop and destroy lines below, in that
		// order.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("start YOUR_CHARTBOOST_APP_ID for IGGSDKPlugin", "onStart IGGSDKPlugin", "onResume IGGSDKPlugin",
				"onBackPressed closed=false", "onPause IGGSDKPlugin", "onStop IGGSDKPlugin", "onDestroy IGGSDKPlugin"), logs("Chartboost"));
		// Flurry and Tapcash were never made, so destroy leaves them alone.
		assertTrue(logs("Flurry").isEmpty());
		assertTrue(logs("Tapcash").isEmpty());
	}

	@Test
	public void localNotificationFiresIntoANotificationThatOpensTheGame() throws Exception {
		plugin.CreateLocalNotification(120, "msg");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger is 120 s from now in milliseconds, with 5 s of slack for the time spent
		// scheduling.
		assertEquals(120000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);

		// Sending the alarm's PendingIntent by hand leads to GCMLocalIntentService being started.
		// The test then runs that service directly.
		alarm.operation.send();
		later();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMLocalIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GCMLocalIntentService.class, service).create().handleIntent();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Brave Quest", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("msg", notification.extras.getString(Notification.EXTRA_TEXT));
		// The saved intent inside the content PendingIntent shows that tapping the notification
		// opens IGGSDKPlugin.
		assertEquals(IGGSDKPlugin.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void localNotificationUnderAMinuteSetsNoneAndCancelRemovesAPendingOne() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// 59 s is under a minute, so no alarm is set. 150 s sets one, and
		// CancelAllLocalNotification removes it.
		plugin.CreateLocalNotification(59, "soon");
		assertNull(alarms.getNextScheduledAlarm());
		plugin.CreateLocalNotification(150, "later");
		assertNotNull(alarms.getNextScheduledAlarm());
		plugin.CancelAllLocalNotification();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	@Config(qualifiers = "w1920dp-h1080dp")
	public void webOverlayIsScaledCentredFromTheBottomAndReopensAfterClose() {
		// The 1920x1080 dp screen against the 960x540 design gives a factor of 2. The 200x100 box
		// becomes 400x200, centred on (960,540), so left = 960-200 = 760 and top = 540-100 = 440.
		// The last two values read the size as width and height minus the margins.
		plugin.LoadWebView("http://page.example/one", 480, 270, 200, 100, 960, 540);
		later();
		WebView web = IGGSingleWebView.sharedInstance().mWebview;
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(760, 440, 400, 200), Arrays.asList(box.leftMargin, box.topMargin, box.width - box.leftMargin, box.height - box.topMargin));
		assertEquals("http://page.example/one", shadowOf(web).getLastLoadedUrl());
		assertEquals(WebView.VISIBLE, web.getVisibility());

		// Closing only hides the view. The next load reuses the same WebView and shows it again.
		plugin.CloseWebView();
		later();
		assertEquals(WebView.GONE, web.getVisibility());
		plugin.LoadWebView("http://page.example/two", 480, 270, 200, 100, 960, 540);
		later();
		assertSame(web, IGGSingleWebView.sharedInstance().mWebview);
		assertEquals(WebView.VISIBLE, web.getVisibility());
		assertEquals("http://page.example/two", shadowOf(web).getLastLoadedUrl());

		// A game activity made anew gets a web view of its own.
		controller.pause().stop().destroy();
		IGGSDKPlugin again = Robolectric.buildActivity(IGGSDKPlugin.class).setup().get();
		again.LoadWebView("http://page.example/three", 480, 270, 200, 100, 960, 540);
		later();
		// After a new activity loads a page, the shared web view sits under the new activity's
		// window, not the destroyed one.
		assertSame(again.getWindow().getDecorView(), IGGSingleWebView.sharedInstance().mWebview.getRootView());
	}

	@Test
	public void rateUsOpensTheStorePage() {
		plugin.RateUs();
		later();
		// By default Robolectric does not check that anything resolves an intent, so each market
		// link is started and success is reported.
		assertEquals("market://details?id=com.syvitia.android.bravequest_pub", nextActivity().getDataString());
		assertEquals(Arrays.asList("true"), unity("RateUsSuccessfulCallBack"));
		plugin.RateGooglePlayApplication("market://details?id=other");
		later();
		assertEquals("market://details?id=other", nextActivity().getDataString());
		plugin.OpenGooglePlayStoreUrl("market://details?id=third");
		later();
		assertEquals("market://details?id=third", nextActivity().getDataString());
		assertEquals(Arrays.asList("true"), unity("RateGooglePlayApplicationSucceeded"));
	}

	@Test
	public void withoutAStoreRatingFailsAndTheStoreUrlFallsBackToTheWebPage() {
		// With checking on, market: links find no app. Only the https store page is given a
		// resolver.
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.syvitia.android.bravequest_pub"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser.example";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

		plugin.RateUs();
		plugin.RateGooglePlayApplication("market://details?id=other");
		plugin.OpenGooglePlayStoreUrl("market://details?id=third");
		later();
		// The rating calls fail with a toast and false callbacks. The one activity started is the
		// https page for the game's own package, not id=third.
		assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("false"), unity("RateUsFailedCallBack"));
		assertEquals(Arrays.asList("false"), unity("RateGooglePlayApplicationSucceeded"));
		assertEquals(web.getData(), nextActivity().getData());
	}

	@Test
	public void shortcutIsRemovedThenInstalledWithTheGamesNameAndIcon() {
		// addShortcut broadcasts an uninstall and then an install, and delShortcut adds one more
		// uninstall. That gives three actions in this order.
		plugin.addShortcut();
		plugin.delShortcut();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(Arrays.asList("com.android.launcher.action.UNINSTALL_SHORTCUT", "com.android.launcher.action.INSTALL_SHORTCUT",
				"com.android.launcher.action.UNINSTALL_SHORTCUT"),
				Arrays.asList(broadcasts.get(0).getAction(), broadcasts.get(1).getAction(), broadcasts.get(2).getAction()));
		Intent install = broadcasts.get(1);
		assertEquals("Brave Quest", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon goes as a resource reference, package:type/name, rather than a bitmap.
		assertEquals("com.syvitia.iggsdkbusiness:drawable/ic_launcher", icon.resourceName);
		Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(IGGSDKPlugin.class.getName(), launch.getComponent().getClassName());
		assertEquals("Brave Quest", broadcasts.get(2).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void deviceAndAppFacts() throws Exception {
		plugin.InitIggData();
		assertEquals(Build.MODEL, plugin.getDeviceName());
		assertEquals(35, plugin.getSdkVersion());
		// The id is 36 lowercase hex-and-dash characters, the shape of a UUID string, and stays
		// the same across calls.
		assertTrue(plugin.GetID().matches("[0-9a-f-]{36}"));
		assertEquals(plugin.GetID(), plugin.GetID());
		assertTrue(plugin.IsAppInstalled("com.syvitia.iggsdkbusiness"));
		assertFalse(plugin.IsAppInstalled("com.example.absent"));
		// The install time is changed after InitIggData and still seen, so the static getter reads
		// it at call time.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.syvitia.iggsdkbusiness").firstInstallTime = 1234L;
		assertEquals(1234L, IGGSDKPlugin.getAppFirstInstallTime());

		// Server time is taken at a fixed UTC-5 offset with no zero padding, so a single-digit
		// month, day or hour has one digit. Only up to the hour is compared, because the minutes
		// may tick over.
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(-5));
		String time = plugin.GetServerTime();
		assertTrue(time, time.startsWith(now.getYear() + "-" + now.getMonthValue() + "-" + now.getDayOfMonth() + " " + now.getHour() + ":"));

		plugin.SetScreenFlag(true);
		// The mask isolates FLAG_KEEP_SCREEN_ON, so other window flags do not affect the check.
		assertNotEquals(0, plugin.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		plugin.SetScreenFlag(false);
		assertEquals(0, plugin.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
