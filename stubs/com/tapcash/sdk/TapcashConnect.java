// Stand-in for the Tapcash SDK, an ad service that is not rebuilt: what it is told goes to the
// Android log under the tag "Tapcash".
package com.tapcash.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TapcashConnect {
	private final String appId;

	private TapcashConnect(String appId) {
		this.appId = appId;
	}

	public static TapcashConnect requestConnect(Context context, String appId, String secretKey) {
		Log.i("Tapcash", "connect " + appId);
		return new TapcashConnect(appId);
	}

	public void showOfferWall(Activity activity) {
		Log.i("Tapcash", "offer wall of " + appId + " over " + activity.getClass().getSimpleName());
	}

	public void release() {
		Log.i("Tapcash", "release " + appId);
	}
}
