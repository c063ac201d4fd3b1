/*
 * Passes each install broadcast to three tracking SDK receivers in turn. Each call sits in its own
 * try block, so an exception from one is dropped silently and the remaining receivers still get
 * the same intent.
 */
package com.syvitia.iggsdkbusiness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.AdX.tag.AdXAppTracker;
import com.appsflyer.MultipleInstallBroadcastReceiver;
import com.tapcash.sdk.TapcashTracker;

public class InstallReceiver extends BroadcastReceiver {
    
    @Override
   public void onReceive(Context context, Intent intent) 
    {
    	Log.i("iggsdk", "...InstallReceiver");
        try{
            new AdXAppTracker().onReceive(context, intent);
        }catch(Exception ex){};
        
        try{
            new TapcashTracker().onReceive(context, intent);
        }catch(Exception ex){};
        
        
        try{
            new MultipleInstallBroadcastReceiver().onReceive(context, intent);
        }catch(Exception ex){};
    }
}
