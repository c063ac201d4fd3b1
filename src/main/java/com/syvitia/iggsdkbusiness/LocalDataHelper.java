/*
 * Holds a lazily created singleton. IsNull reports whether sharedInstance has created it yet,
 * without creating it.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;

public class LocalDataHelper {
	
	public static boolean IsNull(){
		if(instance==null)return true;
		else return false;
	}
	
	@SuppressWarnings("unused")
	String FlurryApiKey="YOUR_FLURRY_API_KEY";
	
	
	private static LocalDataHelper instance=null;
	
	public static LocalDataHelper sharedInstance() {
		if (instance == null) {
			instance = new LocalDataHelper();
		}
		return instance;
	}
 
	private Activity getActivity() {
		return IGGSDKPlugin.instance().getActivity();
	}	
	
}
