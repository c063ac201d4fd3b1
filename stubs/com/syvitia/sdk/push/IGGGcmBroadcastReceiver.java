// Stand-in for the publisher's SDK: the receiver of GCM messages, which starts the app's
// GCMIntentService and keeps the device awake until the service has handled the message.
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public class IGGGcmBroadcastReceiver extends BroadcastReceiver {
	private static final String WAKE_LOCK_ID = "com.syvitia.sdk.push.WAKE_LOCK_ID";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextWakeLockId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(),
				context.getPackageName() + ".GCMIntentService")));
	}

	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (wakeLocks) {
			int id = nextWakeLockId++;
			intent.putExtra(WAKE_LOCK_ID, id);
			ComponentName service = context.startService(intent);
			if (service != null) {
				PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iggsdk:push");
				lock.acquire(60 * 1000);
				wakeLocks.put(id, lock);
			}
			return service;
		}
	}

	/** Lets go of the wake lock taken for the intent; false when it holds none. */
	public static boolean completeWakefulIntent(Intent intent) {
		synchronized (wakeLocks) {
			int id = intent.getIntExtra(WAKE_LOCK_ID, 0);
			PowerManager.WakeLock lock = wakeLocks.get(id);
			if (lock == null) {
				return false;
			}
			wakeLocks.remove(id);
			if (lock.isHeld()) {
				lock.release();
			}
			return true;
		}
	}
}
