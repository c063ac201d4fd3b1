/*
 * A lazily created singleton that sets up push notifications for the IGG platform and reports
 * every outcome to Unity via IGGSDKPlugin as named callback messages. The init path runs in order:
 * platform check, account ID resolution, support check, push initialization and registration of a
 * receiver. After that, each received push is reported as a success callback. onDestroy tears down
 * the push instance that init stored.
 */
package com.syvitia.iggsdkbusiness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;

public class GCMRegister
{

    public static final String TAG = "GCMRegister";
    private static GCMRegister instance;

    public static GCMRegister sharedInstance()
    {
        if (instance == null) {
            instance = new GCMRegister();
        }
        return instance;
    }

    String                   IGGID;

    IGGGCMPushNotification   notification;

    String                   SuccessfulCallBack = "GCMRegisterSuccessfulCallBack";
    String                   FailedCallBack     = "GCMRegisterFailedCallBack";

    /**
     * The single exit point for results: logs the call, then forwards the callback name and text
     * to Unity.
     */
    void CallBack(String pFunctionName, String pCallBackString)
    {
        Log.i("log:", pFunctionName + ":" + pCallBackString);
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
    }

    public void init()
    {
        try {
            // On any platform other than IGG the failure callback is sent and nothing is
            // registered.
            if (IGGSDK.sharedInstance().getPlatform() != IGGSDKConstant.IGGPlatform.IGG) {
                this.CallBack(this.FailedCallBack, "GCM推送服务针对的必须是IGG平台，否则不能用");
                return;
            }

            // An ID stored by init(String) takes precedence; the current session is consulted only
            // when none is cached.
            if (this.IGGID == null || this.IGGID.equals("")) {
                this.IGGID = IGGAccountSession.currentSession.getIGGId();
            }

            if (this.IGGID == null || this.IGGID.equals("")) {
                this.CallBack(this.FailedCallBack, "IGGID doesnot exist");
                return;
            }

            if (((IGGGCMPushNotification) IGGPushNotification.getCurrent()).isSupported() == false) {
                this.CallBack(this.FailedCallBack, "Pushnotification register failed");
                return;
            }

            // Stored so that onDestroy can tear it down; exceptions there are caught and logged.
            this.notification = (IGGGCMPushNotification) IGGPushNotification.getCurrent().initialize(IGGID);

            // Register receiver to get notifications
            notification.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Each delivered push triggers a SuccessfulCallBack carrying this extra, not
                    // just the initial registration.
                    String newMessage = intent.getExtras().getString("com.syvitia.sdk.push.NOTIFICATION_ACTION");
                    CallBack(GCMRegister.this.SuccessfulCallBack, "Pushnotification tips：" + newMessage);
                }
            });
        } catch (Exception e) {
            this.CallBack(this.FailedCallBack, "Pushnotification register failed");
            Log.i("iggsdk", e.getMessage());
        }
    }

    /**
     * Validates the given ID before caching it; init() then repeats the platform check.
     */
    public void init(String IGGID)
    {
        if (IGGSDK.sharedInstance().getPlatform() != IGGSDKConstant.IGGPlatform.IGG) {
            this.CallBack(this.FailedCallBack, "GCM推送服务针对的必须是IGG平台，否则不能用");
            return;
        }

        if (IGGID == null || IGGID.equals("")) {
            this.CallBack(this.FailedCallBack, "IGGID doesnot exist");
            return;
        }

        // Caching the ID first makes init() skip the session lookup.
        this.IGGID = IGGID;

        this.init();

    }

    public void onDestroy()
    {
        try {
            if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG) {
                notification.onDestroy();
            }
        } catch (Exception e) {
            Log.i("iggsdk", e.getMessage());
        }
    }

}
