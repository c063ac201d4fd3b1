// Stand-in for the publisher's SDK: the service that handles a GCM message. It shows the message
// "msg" as the game's local notifications show theirs (GCMLocalIntentService) and hands it to the
// receiver that IGGGCMPushNotification registered.
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.syvitia.iggsdkbusiness.GCMLocalIntentService;

public class IGGGCMIntentService extends GCMLocalIntentService {
	public IGGGCMIntentService(String senderId) {
	}

	@Override
	protected void messageHandler(Context context, Intent intent) {
		String message = intent.getStringExtra("msg");
		if (message != null) {
			super.messageHandler(context, intent);
			context.sendBroadcast(new Intent(IGGGCMPushNotification.NOTIFICATION_ACTION)
					.putExtra(IGGGCMPushNotification.NOTIFICATION_ACTION, message));
		}
	}
}
