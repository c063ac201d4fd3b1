/*
 * Singleton holding one TapcashConnect. InitTapcash creates it from the application context of the
 * plugin's activity. showOfferWall uses it, so InitTapcash has to run first. onDestroy releases it
 * and clears the field.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;

import com.tapcash.sdk.TapcashConnect;

public class TapcashView {
	
	String AppId = "YOUR_TAPCASH_APP_ID";
	String SecretKey = "YOUR_TAPCASH_SECRET_KEY";
	
	public static boolean IsNull(){
		if(instance==null)return true;
		else return false;
	}
	
	private static TapcashView instance=null;
	
	public static TapcashView sharedInstance() {
		if (instance == null) {
			instance = new TapcashView();
		}
		return instance;
	}
	
	TapcashConnect mConnect;
	
	public void InitTapcash()
	{
		mConnect = TapcashConnect.requestConnect(getActivity().getApplicationContext(), AppId, SecretKey);
	}
	
	public void showOfferWall(Activity pActivity)
	{
		mConnect.showOfferWall(pActivity);
	}
	
	public void onDestroy()
	{
		// The null check makes a second onDestroy, or one without InitTapcash, do nothing.
		if(mConnect!=null){
			mConnect.release();
			mConnect=null;
		}
	}
	
	private Activity getActivity() {
		return IGGSDKPlugin.instance().getActivity();
	}
}
