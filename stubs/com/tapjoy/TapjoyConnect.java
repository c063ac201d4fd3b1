// Stand-in for the Tapjoy ad SDK, which is not rebuilt: what it is told goes to the Android log
// under the tag "Tapjoy".
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	private static TapjoyConnect instance;
	private final String appId;

	private TapjoyConnect(String appId) {
		this.appId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		Log.i("Tapjoy", "connect " + appId);
		instance = new TapjoyConnect(appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void showOffers() {
		Log.i("Tapjoy", "offer wall of " + appId + " on " + Thread.currentThread().getName());
	}
}
