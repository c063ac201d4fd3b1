/*
 * Shows one embedded WebView over the current activity, placed and sized from a four-value list,
 * and hides it again on request. LoadWebView builds the view through Init on first use, or when it
 * is called with a different context, then applies margins and sizes to the WebView and its
 * RelativeLayout wrapper before loading the URL. The shared IsInit and IsClosed flags decide
 * whether to rebuild the view and whether to make it visible. CloseWebView only hides the view, so
 * the next load reuses it.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

public class IGGSingleWebView {
    
	private static IGGSingleWebView instance=null;
	/**
	 * Get instance of IGGSingleWebView
	 * @return IGGSingleWebView instance
	 */
	public static IGGSingleWebView sharedInstance() {
		if (instance == null) {
			instance = new IGGSingleWebView();
		}
		return instance;
	}
 
	private Activity getActivity() {
		return IGGSDKPlugin.instance().getActivity();
	}	
	
	
	WebView mWebview;
	RelativeLayout relativeLayout= null;
	boolean IsInit=false;
	boolean IsClosed=true;
	
	
	/**
	 * Width and height include the left and top offsets because the view is later placed by
	 * margins inside a wrapper that starts at the activity origin. The same params object is given
	 * to the WebView and, through addContentView, to the wrapper.
	 */
	void Init(Context pContext,int pTop,int pLeft,int pWidth,int pHeight){
		Log.d("iggsdk", "pTop:"+pTop+"pLeft:"+pLeft+"pWidth"+pWidth+"pHeight:"+pHeight);
		relativeLayout = new RelativeLayout(pContext);
		layoutParams=new RelativeLayout.LayoutParams(pLeft+pWidth,pTop+pHeight);
		
		mWebview = new WebView(pContext);
		mWebview.setLayoutParams(layoutParams);
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Cached pages are served whenever present, even if stale, and the network is used only on
		// a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true); 
		webSettings.setDatabaseEnabled(true);
        
		mWebview .setWebChromeClient(new WebChromeClient() {
			// Show JavaScript alerts as a native dialog
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		 	    new AlertDialog.Builder(view.getContext())
		 	        .setMessage(message)
		 	        .setPositiveButton(android.R.string.ok,
		 	           new DialogInterface.OnClickListener() { 
				 	    	   public void onClick(DialogInterface dialog, int which) { 
				 	    		result.confirm();
				 	           } 
		 	            })
		 	        .setCancelable(false)
		 	        .create()
		 	        .show();
		 	 
		 	   // Returning true tells the WebView that the alert is handled here. The dialog
		 	   // cannot be cancelled, so the page's script stays blocked until OK calls confirm.
		 	   return true;
			}
		});
		
		
        mWebview.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                Log.i("error", description);
                
            }
        });
        
		relativeLayout.addView(mWebview);
		getActivity().addContentView(relativeLayout,layoutParams);
		IsInit=true;
	}
 
	RelativeLayout.LayoutParams layoutParams;
	public void LoadWebView(Context pContext,String pUrl,List<Integer> pList){
		try{
			
		// pList holds top, left, width and height at indices 0 to 3. A shorter list throws, and
		// the catch below only logs it.
		if(!IsInit || relativeLayout.getContext()!=pContext){
			Init(pContext,pList.get(0),pList.get(1),pList.get(2),pList.get(3));
		}
		
		RelativeLayout.LayoutParams pLayoutParams=(RelativeLayout.LayoutParams) mWebview.getLayoutParams();
		pLayoutParams.setMargins(pList.get(1), pList.get(0),0, 0);
		// For top 100, left 50, width 300 and height 200, this gives margins of 50 and 100, a
		// width of 350 and a height of 300.
		pLayoutParams.width=pLayoutParams.leftMargin+pList.get(2);
		pLayoutParams.height=pLayoutParams.topMargin+pList.get(3);
		
		mWebview.setLayoutParams(pLayoutParams);
		
		
		// The cast assumes the wrapper holds FrameLayout params. A ClassCastException lands in the
		// catch below, and the URL is then not loaded.
		FrameLayout.LayoutParams pRootLayoutParams=(FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
		pRootLayoutParams.width=pLayoutParams.leftMargin+pList.get(2);
		pRootLayoutParams.height=pLayoutParams.topMargin+pList.get(3);
		relativeLayout.setLayoutParams(pRootLayoutParams);
	   
		// Only a closed view is shown again, so repeated loads while it is open just replace the
		// page.
		if(IsClosed){
			IsClosed=false;
			mWebview.setVisibility(View.VISIBLE);
		}
			
		mWebview.loadUrl(pUrl);
		
		}
		catch(Exception ex){
			Log.i("IGGWebview","It got error when opening the webview:"+ex.getMessage());
		}
		
	}
	
	public void CloseWebView(Context pContext){
		try{
			
			IsClosed=true;
		  if(mWebview!=null){
			mWebview.stopLoading();
			mWebview.setVisibility(View.GONE);
		  }
		    
		}
		catch(Exception ex){
			Log.i("IGGWebview","It got error when closing the webview:"+ex.getMessage());
		}
		
	}
	
	
	
	
}
