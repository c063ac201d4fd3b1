// Stand-in for the AdX tracking SDK, an ad service that is not rebuilt: what it is told goes to
// the Android log under the tag "AdX". The referral is the one AdXAppTracker kept.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
	static final String STORE = "adx_referral";

	public static void getAdXConnectInstance(Context context, boolean update, int logLevel) {
		Log.i("AdX", "connect update=" + update + " logLevel=" + logLevel);
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.i("AdX", "event " + event + " data=" + data + " currency=" + currency);
	}

	/** The install referrer kept from INSTALL_REFERRER, or null when none came. */
	public static String getAdXReferral(Context context, int timeoutSeconds) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString("referrer", null);
	}
}
