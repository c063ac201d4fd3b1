package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;

/**
 * Shows a Chartboost interstitial while it is open; back closes it.
 */
public class ChartBoostView extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChartBoostHelper.sharedInstance().CreateChartboostData(this);
		Chartboost.showInterstitial("Default");
	}
	
	@Override
	public void onBackPressed() {
		ChartBoostHelper.sharedInstance().onBackPressed();
		finish();
	}
}
