// Stand-in for the Chartboost ad SDK, which is not rebuilt: what it is told goes to the Android
// log under the tag "Chartboost". An interstitial counts as shown until back closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static boolean interstitialShown = false;

	private static void log(String event, Activity activity) {
		Log.i("Chartboost", event + " " + activity.getClass().getSimpleName());
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i("Chartboost", "start " + appId + " for " + activity.getClass().getSimpleName());
	}

	public static void onStart(Activity activity) { log("onStart", activity); }
	public static void onResume(Activity activity) { log("onResume", activity); }
	public static void onPause(Activity activity) { log("onPause", activity); }
	public static void onStop(Activity activity) { log("onStop", activity); }
	public static void onDestroy(Activity activity) { log("onDestroy", activity); }

	public static void showInterstitial(String location) {
		interstitialShown = true;
		Log.i("Chartboost", "showInterstitial " + location);
	}

	/** Closes a shown interstitial; false when none was shown. */
	public static boolean onBackPressed() {
		boolean closed = interstitialShown;
		interstitialShown = false;
		Log.i("Chartboost", "onBackPressed closed=" + closed);
		return closed;
	}
}
