// Stand-in for the publisher's SDK: GCM pushes. No push server is reached; IGGGCMIntentService
// hands each message that reaches the app to the receiver registered here.
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.syvitia.sdk.IGGSDK;

public class IGGGCMPushNotification extends IGGPushNotification {
	public static final String NOTIFICATION_ACTION = "com.syvitia.sdk.push.NOTIFICATION_ACTION";

	private BroadcastReceiver receiver;

	/** GCM needs the game's sender id. */
	public boolean isSupported() {
		return IGGSDK.sharedInstance().getGCMSenderId() != null;
	}

	public void registerReceiver(BroadcastReceiver receiver) {
		onDestroy();
		this.receiver = receiver;
		IGGSDK.sharedInstance().getApplication().registerReceiver(receiver, new IntentFilter(NOTIFICATION_ACTION));
	}

	public void onDestroy() {
		if (receiver != null) {
			IGGSDK.sharedInstance().getApplication().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void uninitialize() {
		iggId = null;
	}
}
