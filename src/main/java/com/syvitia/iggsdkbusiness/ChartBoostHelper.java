/*
 * Lazily created singleton that passes an Activity's lifecycle calls one to one to the static
 * Chartboost SDK. CreateChartboostData starts the SDK with the AppId and AppSignature fields.
 * ChartBoostView calls it in onCreate before asking for an interstitial, and calls onBackPressed
 * before it finishes.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

public class ChartBoostHelper {
	
	String AppId = "YOUR_CHARTBOOST_APP_ID";
	String AppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	private static ChartBoostHelper instance=null;
	
	public static ChartBoostHelper sharedInstance() {
		if (instance == null) {
			instance = new ChartBoostHelper();
		}
		return instance;
	}
	
	public void CreateChartboostData(Activity pActivity)
	{
		Chartboost.startWithAppId(pActivity, AppId, AppSignature);
	}
	
	public void onStart(Activity pActivity)
	{
		Chartboost.onStart(pActivity);
	}
	
	public void onStop(Activity pActivity)
	{
		Chartboost.onStop(pActivity);
	}
	
	public void onPause(Activity pActivity)
	{
		Chartboost.onPause(pActivity);
	}
	
	public void onResume(Activity pActivity)
	{
		Chartboost.onResume(pActivity);
	}
	
	public void onDestroy(Activity pActivity)
	{
		Chartboost.onDestroy(pActivity);
	}
	
	public void onBackPressed()
	{
		Chartboost.onBackPressed();
	}
}
