/*
 * Singleton that connects Tapjoy using the application context of the plugin's activity. OfferWall
 * reaches the SDK's shared connect instance, so it depends on the connection InitTapjoy made.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;

import com.tapjoy.TapjoyConnect;

public class TapjoyHelper {
	
	String AppId = "YOUR_TAPJOY_APP_ID";
	String SecretKey = "YOUR_TAPJOY_SECRET_KEY";
	
	private static TapjoyHelper instance=null;
	
	public static TapjoyHelper sharedInstance() {
		if (instance == null) {
			instance = new TapjoyHelper();
		}
		return instance;
	}
	
	public void InitTapjoy()
	{
		TapjoyConnect.requestTapjoyConnect(getActivity().getApplicationContext(), AppId, SecretKey);
	}
	
	public void OfferWall()
	{
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	private Activity getActivity() {
		return IGGSDKPlugin.instance().getActivity();
	}
}
