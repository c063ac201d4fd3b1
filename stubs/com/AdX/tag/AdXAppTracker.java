// Stand-in for the AdX tracking SDK's install referrer receiver: it keeps the referrer for
// AdXConnect.getAdXReferral.
package com.AdX.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdXAppTracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.i("AdX", "install referrer " + referrer);
		context.getSharedPreferences(AdXConnect.STORE, Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
	}
}
