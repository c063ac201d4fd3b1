/*
 * Robolectric tests that drive the plugin's account calls and check three things: what reached
 * Unity, what the trackers logged, and what local storage holds. Success callbacks are split on
 * semicolons into IGG id, access key, device ID or email, and bind flag. Most tests first call
 * guestLogin so a session exists before auto-login, switching or binding.
 */
package com.syvitia.iggsdkbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountJobsTest extends PluginTestBase {

	@Test
	public void initIggDataSetsUpTheSdkAndAdxAndCancelsThePendingAlarm() {
		// An alarm is scheduled first, so the null check at the end shows that InitIggData
		// cancelled it.
		plugin.CreateLocalNotification(120, "pending");
		plugin.InitIggData();
		IGGSDK sdk = IGGSDK.sharedInstance();
		assertEquals(Arrays.asList(IGGSDKConstant.IGGPlatform.IGG, "YOUR_GAME_ID", IGGSDKConstant.IGGIDC.SND),
				Arrays.asList(sdk.getPlatform(), sdk.getGameId(), sdk.getIDC()));
		assertEquals(Arrays.asList("initialized: platform IGG, family IGG, game YOUR_GAME_ID, IDC SND, keys set"), logs("IGGSDK"));
		assertEquals(Arrays.asList("connect update=false logLevel=2", "event launch data=" + plugin.GetID() + " currency="), logs("AdX"));
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void debugLogReachesUnityOnlyWhileInitTrue() {
		// Only the message sent after Init(true) may arrive, and it arrives with the plugin's
		// suffix appended.
		plugin.Init(false);
		IGGSDKPlugin.DebugLog("hidden");
		plugin.Init(true);
		IGGSDKPlugin.DebugLog("shown");
		assertEquals(Arrays.asList("shown -from IGGSDKPlugin log-"), sent("SopDebugLog", "GetMessage"));
	}

	@Test
	public void guestLoginGivesTheSameIggIdToTheSameDeviceGuest() {
		String iggId = guestLogin();
		String[] fields = unity("GuestLoginSuccessfulCallBack").get(0).split(";");
		assertEquals(Arrays.asList(iggId, plugin.GetID(), "0"), Arrays.asList(fields[0], fields[2], fields[3]));
		// The second field is the access key, checked only by its length of 32 characters.
		assertEquals(32, fields[1].length());
		// A second guest login must repeat the first callback exactly, access key included.
		plugin.GeustLogin();
		settle(() -> unity("GuestLoginSuccessfulCallBack").size() == 2);
		assertEquals(unity("GuestLoginSuccessfulCallBack").get(0), unity("GuestLoginSuccessfulCallBack").get(1));
	}

	@Test
	public void autoLoginWithoutAStoredSessionLogsInTheGuest() {
		plugin.InitIggData();
		// With no stored session, AutoLogin falls back to guest login and never sends its own
		// success callback.
		plugin.AutoLogin();
		awaitUnity("GuestLoginSuccessfulCallBack");
		assertTrue(unity("AutoLoginSuccessfulCallBack").isEmpty());
	}

	@Test
	public void autoLoginWithAStoredSessionSignsUpOnceAndAdvancesRetention() {
		String iggId = guestLogin();
		LocalDataCore storage = new LocalDataCore(app, AppsFlyerHelper.storageName);
		plugin.AutoLogin();
		String[] guest = unity("GuestLoginSuccessfulCallBack").get(0).split(";");
		// The answer reuses the guest's id and key, with the device ID and flag 0. The first
		// auto-login also sets the retention stage to 1.
		assertEquals(guest[0] + ";" + guest[1] + ";" + plugin.GetID() + ";0", awaitUnity("AutoLoginSuccessfulCallBack"));
		assertEquals("1", storage.readString("appsflyer_dayretention"));
		// A repeated auto-login must not track SIGN_UP again.
		plugin.AutoLogin();
		settle(() -> unity("AutoLoginSuccessfulCallBack").size() == 2);
		assertEquals(1, count("trackEvent SIGN_UP"));
		assertTrue(logs("AppsFlyer").contains("trackEvent SIGN_UP {g_id=YOUR_GAME_ID, userid=" + iggId + "}"));
	}

	@Test
	public void dayTwoRetentionIsSentOnlyBetween24And48HoursAfterDayOne() {
		plugin.InitIggData();
		LocalDataCore storage = new LocalDataCore(app, AppsFlyerHelper.storageName);
		long hour = 3600000L;
		// Each case sets stage 1 with a start time that many hours plus one minute ago. The 23
		// case leaves the stage at 1, while the 49 and 48 cases both move it to 2. Across all
		// three cases the log holds one DAY2_RETENTION event.
		for (long hours : new long[] { 23, 49, 48 }) {
			storage.writeString("appsflyer_dayretention", "1");
			storage.writeLong("appsflyer_dayretention_time", System.currentTimeMillis() - hours * hour - 60000);
			AppsFlyerHelper.sharedInstance().Day2Retention("42");
			assertEquals(hours + "h", hours == 23 ? "1" : "2", storage.readString("appsflyer_dayretention"));
		}
		assertEquals(1, count("trackEvent DAY2_RETENTION"));
	}

	/**
	 * Counts AppsFlyer lines by prefix: "trackEvent SIGN_UP" matches "trackEvent SIGN_UP
	 * {g_id=...}".
	 */
	private static int count(String prefix) {
		int n = 0;
		for (String message : logs("AppsFlyer")) {
			n += message.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void switchingToAGoogleAccountOfTheDevice() {
		addGoogleAccount("someone@mail.example");
		guestLogin();
		plugin.GoogleAccountLogin("someone@mail.example");
		String[] fields = awaitUnity("SwitchingGoogleAccountSuccessfulCallBack").split(";");
		// Field 2 is the email and field 3 the bind flag, which is 0 for an unbound guest.
		assertEquals(Arrays.asList("someone@mail.example", "0"), Arrays.asList(fields[2], fields[3]));

		// Without an email, a chooser opens. Picking item 0 gives the second callback, and the
		// result for request code 1001 gives a third. After that, lastAccount is empty.
		plugin.GoogleAccountLogin();
		later();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle(() -> unity("SwitchingGoogleAccountSuccessfulCallBack").size() == 2);
		plugin.onActivityResult(1001, IGGSDKPlugin.RESULT_OK, null);
		assertEquals(3, unity("SwitchingGoogleAccountSuccessfulCallBack").size());
		assertEquals("", SwitchingGoogleAccount.lastAccount);
		assertEquals(1, unity("SwitchingGoogleAccountSuccessfulCallBack").stream().distinct().count());
	}

	@Test
	public void switchingFailsForAnEmailNotOnTheDeviceAndACancelledChoiceIsReported() {
		guestLogin();
		plugin.GoogleAccountLogin("stranger@mail.example");
		assertEquals("Failed to Switch Accounts!", awaitUnity("SwitchingGoogleAccountFailedCallBack"));
		// Result code 0 for request 1001 goes to the cancel callback with the same failure text.
		plugin.onActivityResult(1001, 0, null);
		assertEquals(Arrays.asList("Failed to Switch Accounts!"), unity("SwitchingGoogleAccountCancelCallBack"));
	}

	@Test
	public void bindingAGoogleAccountKeepsTheIggIdForThatAccount() {
		addGoogleAccount("someone@mail.example");
		String iggId = guestLogin();
		plugin.LinkGoogleAccount("someone@mail.example");
		String bound = awaitUnity("BindingGoogleAccountSuccessfulCallBack");
		// The bind keeps the guest's IGG id and ends with the email and flag 1. Switching to that
		// email afterwards returns the same string.
		assertTrue(bound, bound.startsWith(iggId + ";") && bound.endsWith(";someone@mail.example;1"));
		plugin.GoogleAccountLogin("someone@mail.example");
		assertEquals(bound, awaitUnity("SwitchingGoogleAccountSuccessfulCallBack"));

		// The chooser path for binding ends with request code 1002.
		plugin.LinkGoogleAccount();
		later();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		plugin.onActivityResult(1002, IGGSDKPlugin.RESULT_OK, null);
		assertEquals(Arrays.asList(bound, bound, bound), unity("BindingGoogleAccountSuccessfulCallBack"));
	}

	@Test
	public void bindingFailsWithoutASessionForAStrangerAndForAnAccountBoundElsewhere() {
		addGoogleAccount("someone@mail.example");
		addGoogleAccount("other@mail.example");
		// Each failure is awaited by its count, so the three messages keep this order.
		plugin.InitIggData();
		plugin.LinkGoogleAccount("someone@mail.example");
		settle(() -> unity("BindingGoogleAccountFailedCallBack").size() == 1);
		guestLogin();
		plugin.LinkGoogleAccount("stranger@mail.example");
		settle(() -> unity("BindingGoogleAccountFailedCallBack").size() == 2);
		// The email gets bound to the guest, and then the session switches, so binding the same
		// email from the other account fails.
		plugin.LinkGoogleAccount("someone@mail.example");
		plugin.GoogleAccountLogin("other@mail.example");
		plugin.LinkGoogleAccount("someone@mail.example");
		settle(() -> unity("BindingGoogleAccountFailedCallBack").size() == 3);
		assertEquals(Arrays.asList("No account has logged in", "stranger@mail.example is not a Google account of this device",
				"someone@mail.example is bound to another account"), unity("BindingGoogleAccountFailedCallBack"));
	}

	@Test
	public void googleAccountListHoldsOnlyTheDevicesGoogleAccounts() {
		addGoogleAccount("someone@mail.example");
		// An account of another type is left out.
		shadowOf(AccountManager.get(app)).addAccount(new Account("someone@work.example", "com.example.work"));
		addGoogleAccount("other@mail.example");
		List<String> names = new ArrayList<String>(Arrays.asList(plugin.GetGoogleAccountList()));
		assertEquals(Arrays.asList("someone@mail.example", "other@mail.example"), names);
	}
}
