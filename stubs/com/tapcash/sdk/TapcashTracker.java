// Stand-in for the Tapcash SDK's install referrer receiver: it logs the referrer under the tag
// "Tapcash".
package com.tapcash.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TapcashTracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Tapcash", "install referrer " + intent.getStringExtra("referrer"));
	}
}
