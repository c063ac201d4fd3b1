/*
 * Wraps AppsFlyer tracking for the game plugin: a lazily created singleton sets the dev key and
 * starts tracking, then sends sign-up, purchase, custom and day-2 retention events through
 * AppsFlyerLib, using the Activity held by IGGSDKPlugin. The one-time sign-up marker and the
 * retention state live in a LocalDataCore store named by storageName, so those checks persist
 * across calls. Each tracking method catches any exception and only logs it.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {
	
	public static final String storageName="igg_appsflyer_session";
    //AppsFlyer dev key//
    String DevKey = "YOUR_APPSFLYER_DEV_KEY";

    String AppsFlyerCallBack ="AppsFlyerCallBack";


    private static AppsFlyerHelper instance;
    public static boolean IsNull()
    {
        return instance == null;
    }
    /**
     * The first call runs the constructor, which reads the plugin's Activity, so IGGSDKPlugin must
     * already hold one by then.
     */
    public static AppsFlyerHelper sharedInstance()
    {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }

        return instance;
    }
    /**
     * Set only when InitAppsFlyer gets through both SDK calls without throwing.
     */
    boolean AppsFlyerIsLive = false;
    
    private LocalDataCore storage;

    public AppsFlyerHelper()
    {
    	storage=new LocalDataCore(getActivity(),storageName);
    }

    /**
     * Forwards a function name and payload to Unity through the plugin.
     */
    void CallBack(String pFunctionName, String pCallBackString)
    {
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
    }

    public void DestroyAppsFlyerHelper(Context pContext) {
    	if(AppsFlyerIsLive) {
    	}
	}
    
    //START SESSION
    public void InitAppsFlyer()
    {
        try {
			AppsFlyerLib.setAppsFlyerKey(DevKey);
			//This will ensure install/app opens are recorded
			AppsFlyerLib.sendTracking(getActivity().getApplicationContext());
            AppsFlyerIsLive = true;

        } catch (Exception e) {
            Log.i("AppsFlyerHelper", e.getMessage());
        }
    }

    //sign up, runs only once //
    public void SignupEventOnce(String pId) {
        // Sign-up goes first; on the very first call Day2Retention only records the day-1 time.
        OnSignupEventOnce(pId);
        Day2Retention(pId);
    }
  //sign up, runs only once //
    private void OnSignupEventOnce(String pId)
    {
        try {

            //check if the log is logged already //
            if (storage.readString("appsflyer_signup").equals("")) {
                Map<String, Object> eventValue = new HashMap<String, Object>();

               
                eventValue.put("g_id", IGGSDKPlugin.instance().GameId);
                eventValue.put("userid", pId);

                AppsFlyerLib.trackEvent(getActivity().getApplicationContext(), "SIGN_UP", eventValue);
                storage.writeString("appsflyer_signup", pId);
            }
        }
        catch (Exception e)
        {
            Log.i("iggsdk", e.getMessage());
        }

    }
    
    /**
     * The caller's map is passed to trackEvent as given.
     */
    public void AddEvent (String Name, Map<String, Object> eventValue)
    {
        try {
            AppsFlyerLib.trackEvent(getActivity().getApplicationContext(), Name, eventValue);
        }
        catch (Exception e)
        {
            Log.i("iggsdk", e.getMessage());
        }

    }
    
    //day2 retention //
    public void Day2Retention(String pId)
    {
        try
        {
            // The state moves from unset to "1" (first call, timestamp saved) and then to "2"
            // (done), after which nothing more happens.
            if (!storage.readString("appsflyer_dayretention").equals("2"))
            {
                if(storage.readString("appsflyer_dayretention").equals("1")) //more like, if we have logged day 1//
                {
                    long pTimeInstalled = storage.readLong("appsflyer_dayretention_time");
                    long pTimeCurrent = System.currentTimeMillis();
                    // Integer division gives whole elapsed hours: 30 hours is 108,000,000 ms /
                    // 3,600,000 = 30, which falls in the window and sends the event, while 23h59m
                    // gives 23 and sends nothing.
                    long pTime = (pTimeCurrent - pTimeInstalled)/3600000;

                    // Both bounds are inclusive, so exactly 48 hours still sends the event,
                    // because this branch is tested before the one below.
                    if(pTime >= 24 && pTime <= 48)
                    {
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("g_id", IGGSDKPlugin.instance().GameId);
                        eventValue.put("userid", pId);

                        AppsFlyerLib.trackEvent(getActivity().getApplicationContext(), "DAY2_RETENTION", eventValue);
                        storage.writeString("appsflyer_dayretention", "2");
                    }
                    else //already have a day one, but does not qualify by day 2, then no day 2
                        if(pTime >= 48)
                        storage.writeString("appsflyer_dayretention", "2");
                }
                else
                {
                    long pTimeCurrent = System.currentTimeMillis();
                    storage.writeLong("appsflyer_dayretention_time", pTimeCurrent);
                    storage.writeString("appsflyer_dayretention", "1"); //log that we have day 1//
                }
            }
        }
        catch (Exception e)
        {
            Log.i("iggsdk", e.getMessage());
        }
    }
   
    
    /**
     * Unlike SignupEventOnce, this sends SIGN_UP on every call and writes nothing to storage.
     */
    public void SignupEvent(String pId)
    {
        try
        {
            Map<String, Object> eventValue = new HashMap<String, Object>();

            eventValue.put("g_id", IGGSDKPlugin.instance().GameId);
            eventValue.put("userid", pId);

            AppsFlyerLib.trackEvent(getActivity().getApplicationContext(), "SIGN_UP", eventValue);
        }
        catch (Exception e)
        {
            Log.i("iggsdk", e.getMessage());
        }

    }
    public void PaymentEvent(String pId, String pType, double pPrice, String pCurrency)
    {
        try {

            Map<String, Object> eventValue = new HashMap<String, Object>();

            // AppsFlyer's predefined af_purchase event and af_ parameter names are used, so the
            // price and currency are reported as purchase revenue.
            eventValue.put("af_revenue", pPrice);
            eventValue.put("af_content_type", pType);
            eventValue.put("af_content_id", pId);
            eventValue.put("af_currency", pCurrency);

            AppsFlyerLib.trackEvent(getActivity().getApplicationContext(), "af_purchase", eventValue);
        }
        catch (Exception e)
        {
            Log.i("iggsdk", e.getMessage());
        }

    }


    /**
     * Every event is sent with this Activity's application context.
     */
    private Activity getActivity()
    {
        return IGGSDKPlugin.instance().getActivity();
    }
}
