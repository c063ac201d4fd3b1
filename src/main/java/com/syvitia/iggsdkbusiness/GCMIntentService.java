/*
 * Supplies the push service base class with the notification title and icon. The sender ID string
 * is passed to the superclass by the constructor.
 */
package com.syvitia.iggsdkbusiness;

import android.content.Context;

import com.syvitia.sdk.push.IGGGCMIntentService;

public class GCMIntentService extends IGGGCMIntentService
{
    @Override
    protected String notificationTitle(Context context)
    {
        return "Brave Quest";
    }

    @Override
    protected int notificationIcon(Context context)
    {

        int pId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());

        // getIdentifier returns 0 when no drawable named ic_launcher exists in this package.
        if (pId == 0) {
            //The built-in icon
            pId = context.getApplicationInfo().icon;
        }

        return pId;
    }

    public GCMIntentService()
    {
        super("YOUR_GCM_SENDER_ID");
    }
}
