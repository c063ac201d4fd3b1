// Stand-in for the AppsFlyer SDK, an analytics service that is not rebuilt: what it is told goes
// to the Android log under the tag "AppsFlyer".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
	private static String appsFlyerKey;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
		Log.i("AppsFlyer", "key " + key);
	}

	public static void sendTracking(Context context) {
		Log.i("AppsFlyer", "sendTracking " + context.getPackageName() + " with key " + appsFlyerKey);
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i("AppsFlyer", "trackEvent " + eventName + " " + (eventValues == null ? null : new TreeMap<String, Object>(eventValues)));
	}
}
