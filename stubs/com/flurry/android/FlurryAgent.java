// Stand-in for the Flurry analytics SDK, which is not rebuilt: what it is told goes to the
// Android log under the tag "Flurry".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static void log(String text) {
		Log.i("Flurry", text);
	}

	public static void setUseHttps(boolean useHttps) { log("useHttps " + useHttps); }
	public static void setCaptureUncaughtExceptions(boolean capture) { log("captureUncaughtExceptions " + capture); }
	public static void setLogEnabled(boolean enabled) { log("logEnabled " + enabled); }
	/**
	 * The context is ignored and no session opens here, unlike the Flurry SDK, which starts a
	 * session on this call.
	 */
	public static void onStartSession(Context context, String apiKey) { log("startSession " + apiKey); }
	public static void onEndSession(Context context) { log("endSession"); }
	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) { log("logEvent " + eventId + " " + parameters + " timed=" + timed); }
	public static void logEvent(String eventId) { log("logEvent " + eventId); }
	public static void endTimedEvent(String eventId, Map<String, String> parameters) { log("endTimedEvent " + eventId + " " + parameters); }
	public static void onError(String errorId, String message, String errorClass) { log("error " + errorId + " " + message + " " + errorClass); }
	public static void onPageView() { log("pageView"); }
	public static void setUserId(String userId) { log("userId " + userId); }
	public static void setAge(int age) { log("age " + age); }
	public static void setGender(boolean isFemale) { log("gender " + (isFemale ? "female" : "male")); }
	public static void setLocation(float latitude, float longitude) { log("location " + latitude + "," + longitude); }
	public static void setContinueSessionMillis(long millis) { log("continueSessionMillis " + millis); }
}
