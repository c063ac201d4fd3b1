package com.syvitia.iggsdkbusiness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tapcash.sdk.TapcashTracker;

public class InstallReceiver extends BroadcastReceiver {
    
    @Override
   public void onReceive(Context context, Intent intent) 
    {
    	Log.i("iggsdk", "...InstallReceiver");
        try{
            new com.AdX.tag.AdXAppTracker().onReceive(context, intent);
        }catch(Exception ex){};
        
        try{
            new TapcashTracker().onReceive(context, intent);
        }catch(Exception ex){};
        
        
        try{
            new com.appsflyer.MultipleInstallBroadcastReceiver().onReceive(context, intent);
        }catch(Exception ex){};
    }
}
