// Stand-in for the AppsFlyer SDK's install referrer receiver: it logs the referrer under the tag
// "AppsFlyer".
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AppsFlyer", "install referrer " + intent.getStringExtra("referrer"));
	}
}
