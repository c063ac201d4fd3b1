// Stand-in for the publisher's SDK: its push notification, whose one kind here is GCM.
package com.syvitia.sdk.push;

import android.util.Log;

public class IGGPushNotification {
	private static IGGGCMPushNotification current;

	protected String iggId;

	public static IGGPushNotification getCurrent() {
		if (current == null) {
			current = new IGGGCMPushNotification();
		}
		return current;
	}

	public static IGGPushNotification sharedInstance() {
		return getCurrent();
	}

	/** Registers this device's pushes for the account. */
	public IGGPushNotification initialize(String iggId) {
		this.iggId = iggId;
		Log.i("IGGPushNotification", "registered for " + iggId);
		return this;
	}
}
