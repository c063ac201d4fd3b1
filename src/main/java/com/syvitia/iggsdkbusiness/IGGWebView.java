package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen page for the URL in the extra "Url". Links open inside it, and back goes back in
 * the page's history before it closes.
 */
public class IGGWebView extends Activity {
	
	WebView mWebview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebview = new WebView(this);
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		mWebview.setWebViewClient(new WebViewClient());
		setContentView(mWebview);
		mWebview.loadUrl(getIntent().getStringExtra("Url"));
	}
	
	@Override
	public void onBackPressed() {
		if(mWebview.canGoBack()){
			mWebview.goBack();
		}
		else {
			finish();
		}
	}
}
