/*
 * Watches broadcasts for one fixed action string and hands matching intents to
 * GCMLocalIntentService while holding a wake lock, reporting RESULT_OK to the broadcaster.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.push.IGGGcmBroadcastReceiver;

public class GCMLocalBroadcastReceiver extends IGGGcmBroadcastReceiver {

    String MESSAGE_RECEIVED;
    public GCMLocalBroadcastReceiver()
    {
        // The action is a fixed prefix plus a suffix; a sender must use exactly this string for
        // onReceive to act.
        MESSAGE_RECEIVED = "com.google.android.c2dm.intent.LocalBroadcast." + "HealthPower";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("iggsdk", "local message action is :" + action);
        if(action.equals(MESSAGE_RECEIVED)){
            Log.e("GCMLocalBroadcastReceiver", "--------onReceive------");

            try{
                // Retargets the same intent at an explicit component in this app's package, so its
                // extras reach the service unchanged.
                ComponentName comp = new ComponentName(context.getPackageName(), GCMLocalIntentService.class.getName());
                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, intent.setComponent(comp));
                setResultCode(Activity.RESULT_OK);
            }catch(Exception e){
                Log.i("iggsdk", e.getMessage());
            }
        }
    }

}
