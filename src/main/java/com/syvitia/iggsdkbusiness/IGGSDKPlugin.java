/*
 * Serves as the Android activity that hosts the Unity player, and its public methods are the calls
 * the game makes into native code. Most of those methods only forward to a helper singleton for
 * analytics, ads, offer walls, login, account binding, billing, push registration or web views.
 * Results and debug text go back to Unity through UnitySendMessage, either to the GameObject named
 * by MessageId or to SopDebugLog. The static mContext, set in onCreate, is the shared handle that
 * static methods and most entry points read, so nearly every call expects onCreate to have run.
 * Many entry points post their work to the main looper after one second, and results from the
 * account and billing flows come back through onActivityResult, which routes them by request code.
 */
package com.syvitia.iggsdkbusiness;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.AdX.tag.AdXConnect;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.GooglePlay;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.log.IGGLogger;
import com.syvitia.sdk.log.listener.LoggerListener;
import com.syvitia.util.DeviceUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class IGGSDKPlugin extends UnityPlayerActivity {

	/**
	 * Static switch read by DebugFlurryLog. Only the five-argument InitFlurry changes it, and
	 * because it is static the value lasts for the whole process.
	 */
	static boolean FlurryShowLog=false;
	/**
	 * Gates DebugLog. It starts true, so debug text reaches Unity until Init(false) is called.
	 */
	private static boolean isAppPrintLog= true; 

	/**
	 * Unity method names that RateUs calls on the MessageId object. The payload is "true" or
	 * "false".
	 */
	String RateUsSuccessfulCallBack="RateUsSuccessfulCallBack";
	String RateUsFailedCallBack="RateUsFailedCallBack";

	/**
	 * Label used by addShortcut and delShortcut. StringBundleId builds the market link in RateUs
	 * and the fallback store page in OpenGooglePlayStoreUrl.
	 */
	String StringGameName = "Brave Quest";
	String StringBundleId = "com.syvitia.android.bravequest_pub";
	String GameId = "YOUR_GAME_ID";
	String PaymentKey="YOUR_PAYMENT_KEY";
	/**
	 * Passed both to IGGSDK.setIDC and to the IGGLogger in LoadAdLog, so the two always use the
	 * same value.
	 */
	IGGSDKConstant.IGGIDC GameIDC = IGGSDKConstant.IGGIDC.SND;
	
	private static IGGSDKPlugin _instance;
	/**
	 * Assigned in onCreate and never cleared. Before onCreate it is null: GetActivity falls back
	 * to UnityPlayer.currentActivity there, but methods that dereference mContext directly would
	 * throw.
	 */
	public static IGGSDKPlugin mContext;
	
	@Override
	protected void onStart() {
		super.onStart();
		ChartBoostHelper.sharedInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ChartBoostHelper.sharedInstance().onStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChartBoostHelper.sharedInstance().onPause(this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		ChartBoostHelper.sharedInstance().onResume(this);
	}
	
	/**
	 * Does not call super, so the back key goes to ChartBoostHelper alone and the default handling
	 * does not finish the activity.
	 */
	@Override
	public void onBackPressed() {
		ChartBoostHelper.sharedInstance().onBackPressed();
	}

	/**
	 * GameObject name that SendMessageToUnity targets. A message only arrives if an object with
	 * this name exists in the running Unity scene.
	 */
	private String MessageId="IGGGameSDK";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stored before the helper setup below, so any code that runs afterward through
		// GetActivity, instance() or getActivity() already sees this activity.
		mContext=this;

		AppsFlyerHelper.sharedInstance().InitAppsFlyer();
		ChartBoostHelper.sharedInstance().CreateChartboostData(this);
	}
	
	protected Class<?> _unityPlayerClass;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flurry and Tapcash cleanup only runs when their IsNull checks report false.
		// ChartBoostHelper is told unconditionally, matching its unconditional setup in onCreate.
		if(!FlurryHelper.IsNull())
		{
			FlurryHelper.sharedInstance().DestroyFlurry(mContext);
		}
		
		if(!TapcashView.IsNull())
		{
			TapcashView.sharedInstance().onDestroy();
		}
		ChartBoostHelper.sharedInstance().onDestroy(this);
	}	
	
	public static Activity GetActivity() {
		// mContext.getActivity() returns mContext itself, so this yields this activity once
		// onCreate has run, and otherwise the activity Unity tracks as current.
		return mContext != null ? mContext.getActivity() : UnityPlayer.currentActivity;
	}

	protected static final String MANAGER_NAME = "GoogleCloudMessagingManager";

	public void AddAppsFlyerEvent(String Name, Map<String,Object> eventValue)
	{
		AppsFlyerHelper.sharedInstance().AddEvent(Name, eventValue);
	}

	

	public String GetServerTime()
	{
		// Reads the current time in the fixed "GMT-5" zone. Fields are joined without zero
		// padding, and Calendar.MONTH is zero-based, hence the +1: the ninth month at 7:05:03
		// prints as "...-9-<day> 7:5:3".
		Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("GMT-5"));
		
		return calender.get(Calendar.YEAR)+"-"+(calender.get(Calendar.MONTH)+1)+"-"+calender.get(Calendar.DAY_OF_MONTH)+" "+
				calender.get(Calendar.HOUR_OF_DAY)+":"+calender.get(Calendar.MINUTE)+":"+calender.get(Calendar.SECOND);
	}
	
	public void SetScreenFlag(boolean pIsKeepingOn) 
	{
		// Must run on the UI thread to touch the window. Any exception is only logged under the
		// "iggsdk" tag.
		try {
			if (pIsKeepingOn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception ex) {
			Log.i("iggsdk", ex.getMessage());
		}
	}
	
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_GCM_SENDER_ID = "sender_id";
	public static final int RESULT_OK = -1;
	
	public void ViewUserBehaviour(String pStep)
	{
		IGGUrlHelper.sharedInstance().ViewUserBehaviour(pStep);
	}
	
	public void OpenChartboost()
	{
		Intent intent = new Intent(this,ChartBoostView.class);
		startActivity(intent);
	}
	
	public void CreateLocalNotification(int pSecond,String pMessage)
	{
		try {
			// Integer division rounds down to whole minutes, so 150 s schedules an alarm 2 minutes
			// from now, and anything under 60 s schedules nothing at all.
			int spaceminute=pSecond/60;
			if(spaceminute>0){
			Calendar cal=Calendar.getInstance(); 
			cal.add(Calendar.MINUTE, spaceminute); 
			Intent intent = new Intent(mContext.getApplicationContext(),GCMLocalBroadcastReceiver.class);
			intent.setAction("com.google.android.c2dm.intent.LocalBroadcast.HealthPower");
			intent.putExtra("msg",pMessage);
			// Request code 192837 and the fixed action make every call share one PendingIntent.
			// FLAG_UPDATE_CURRENT swaps in the new message, and AlarmManager.set replaces any
			// earlier alarm for that PendingIntent, so at most one reminder is pending.
			PendingIntent sender = PendingIntent.getBroadcast(mContext.getApplicationContext(),192837, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);}
		} catch(Exception ex){
			Log.i("iggsdk", ex.getMessage());
		}
		
	}
	
	public void CancelAllLocalNotification()
	{
		try
		{
			// Rebuilds a PendingIntent matching the one from CreateLocalNotification: same
			// receiver, action and request code 192837. The empty "msg" extra does not matter,
			// because extras are ignored when PendingIntents are matched.
			Intent intent = new Intent(mContext,GCMLocalBroadcastReceiver.class);
			intent.setAction("com.google.android.c2dm.intent.LocalBroadcast.HealthPower");
			intent.putExtra("msg","");
		    PendingIntent sender = PendingIntent.getBroadcast(mContext,192837, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
		alarmManager.cancel(sender);
		} catch (Exception e)
		{
			Log.e("AlarmManager", "AlarmManager update was not canceled." + e.toString());
		}
	}
	

	
	public boolean IsPaymentReady()
	{
		return ProuductGooglePay.sharedInstance().IsPaymentReady();
	}
	
	void DebugFlurryLog(String pString)
	{
		// Flurry trace text goes through DebugLog, so it reaches Unity only when both
		// FlurryShowLog and isAppPrintLog are true.
		if(FlurryShowLog)
		{
			DebugLog(pString);
		}
	}
	
	public void InitFlurry(String apiKey, boolean logUseHttps, boolean enableCrashReporting, boolean  enableDebugging)
	{
		DebugFlurryLog("InitFlurry");
		FlurryHelper.sharedInstance().InitFlurry(mContext, apiKey, logUseHttps, enableCrashReporting, enableDebugging);
	}
	public void InitFlurry(String apiKey, boolean logUseHttps, boolean enableCrashReporting, boolean  enableDebugging,boolean pFlurryShowLog)
	{
		// Set before the trace line below, so that line already follows the new setting.
		FlurryShowLog = pFlurryShowLog;
		DebugFlurryLog("InitFlurry");
		FlurryHelper.sharedInstance().InitFlurry(mContext, apiKey, logUseHttps, enableCrashReporting, enableDebugging);
	}
	public void LogEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		DebugFlurryLog("LogEvent with id:"+eventId+"Map<String, String> parameters");
		FlurryHelper.sharedInstance().LogEvent(eventId, parameters, timed);
	}
	
	public void LogEvent(String eventId)
	{
		DebugFlurryLog("LogEvent only with id:"+eventId);
		FlurryHelper.sharedInstance().LogEvent(eventId);
	}
	
	public void EndTimedEvent(String eventId, Map<String, String> parameters)
	{
		DebugFlurryLog("EndTimedEvent with id:"+eventId);
		FlurryHelper.sharedInstance().EndTimedEvent(eventId, parameters);
	}

	public void LogError(String errorId, String message, String errorClass)
	{
		DebugFlurryLog("LogError with id:"+errorId);
		FlurryHelper.sharedInstance().LogError(errorId, message, errorClass);
	}

	public void LogPageview()
	{
		FlurryHelper.sharedInstance().LogPageview();
	}

	public void FlurrySetUserId(String Id)
	{
		DebugFlurryLog("FlurrySetUserId");
		FlurryHelper.sharedInstance().FlurrySetUserId(Id);
	}
	

	public void FlurrySetUserAge(int Age)
	{
		DebugFlurryLog("FlurrySetUserAge");
		FlurryHelper.sharedInstance().FlurrySetUserAge(Age);
	}
	
	public void SetUserGender(boolean IsFemale)
	{
		DebugFlurryLog("SetUserGender");
		FlurryHelper.sharedInstance().SetUserGender(IsFemale);
	}
	
	public void SetUserLocation(float latitude,float longitude)
	{
		DebugFlurryLog("SetUserLocation");
		FlurryHelper.sharedInstance().SetUserLocation(latitude, longitude);
	}
	
	public void SetSessionTimeout(int seconds)
	{
		DebugFlurryLog("SetSessionTimeout");
		FlurryHelper.sharedInstance().SetSessionTimeout(seconds);
	}
	
	public void TapjoyInit()
	{
		DebugLog("OpenPushNotification。。。。！");
		TapjoyHelper.sharedInstance().InitTapjoy();
	}
	
	public void TapjoyOfferWall(String pIggId)
	{
		TapjoyOfferWall();
	}
	
	public void TapjoyOfferWall()
	{
		OnTapjoyOfferWall();
	}
	
	public void OnTapjoyOfferWall()
	{
		// OfferWall runs on a new background thread rather than the UI thread. Each call starts
		// another thread.
		new Thread(new Runnable() {
			public void run() {
				TapjoyHelper.sharedInstance().OfferWall();
			}
		}).start();
	}
	
	/**
	 * Called from the UI thread, runOnUiThread runs r at once; otherwise it queues r and returns.
	 * Exceptions thrown by r are caught and logged at debug level, so they never reach the caller.
	 */
	protected static void runSafelyOnUiThread(final Runnable r) {
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (final Exception e) {
					Log.d("iggsdk", "runSafelyOnUiThread should run on UI thread: " + e.getMessage());
				}
			}
		});
	}
	
	public void CloseWebView()
	{
		runSafelyOnUiThread(new Runnable() {
			public void run() {
				IGGSingleWebView.sharedInstance().CloseWebView(mContext);
			}
		})	;
	}
	
	/**
	 * Converts a rectangle given in the game's design resolution (pScreenWidth by pScreenHeight)
	 * into device pixels. pX and pY are the rectangle's center, with Y measured up from the bottom
	 * edge.
	 */
	public void LoadWebView(String pUrl,int pX,int pY,int pWidth,int pHeight,int pScreenWidth,int pScreenHeight)
	{
		final String url =pUrl;
		final int X = pX;
		final int Y = pY;
		final int Width = pWidth;
		final int Height = pHeight;
		final int ScreenWidth = pScreenWidth;
		final int ScreenHeight = pScreenHeight;
		
		runSafelyOnUiThread(new Runnable() {

			@Override
			public void run() {
				  WindowManager wm = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
				  Display display = wm.getDefaultDisplay();
				  Point size = new Point();
				  display.getSize(size);
				  int width = size.x;
				  int height = size.y;
				  
				  // Width and height scale separately. For example, a 1080x1920 device with a
				  // 540x960 design gives both rates 2, so a 200x100 box centered at (270,480)
				  // becomes 400x200 centered at (540,960).
				  float pRate = (float)width/ScreenWidth;
				  float pRateHeight =(float)height/ScreenHeight;

				  int RealWidth = (int)(Width*pRate);
				  int RealHeight = (int)(Height*pRateHeight);
				  int RealX = (int)(X*pRate);
				  int RealY = (int)(Y*pRateHeight);
				  
				  // Flips Y and moves from center to corner. In the example, the top margin is
				  // 1920-960-100=860 and the left margin is 540-200=340.
				  int pTopMargin = height-RealY-RealHeight/2;
				  int pLeftMargin = RealX-RealWidth/2;
				
					// IGGSingleWebView receives these four values by position: top margin, left
					// margin, width, height.
					ArrayList<Integer> pList = new ArrayList<Integer>();
					pList.add(pTopMargin);
					pList.add(pLeftMargin);
					pList.add(RealWidth);
					pList.add(RealHeight);
					
					IGGSingleWebView.sharedInstance().LoadWebView(mContext, url, pList);
			}
			
		});
	}
	
	public void LoadWebView(String pUrl)
	{
		Intent intent = new Intent(this,IGGWebView.class);
		intent.putExtra("Url", pUrl);
		startActivity(intent);
	}
	
	public void LoadWebView(String pUrl,boolean pInGame)
	{
		// True opens the in-app IGGWebView activity. False hands the URL to whichever app handles
		// ACTION_VIEW for it.
		if(pInGame)
		{
			LoadWebView(pUrl);
			return;
		}
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
		getActivity().startActivity(browserIntent);
	}
	
	public void TapcashInit()
	{
		TapcashView.sharedInstance().InitTapcash();
	}
	
	public void TapcashOfferWall()
	{
		TapcashView.sharedInstance().showOfferWall(this);
	}
	
	
	/**
	 * Returns the names of all accounts of type "com.google", in the order AccountManager reports
	 * them. The array is empty when there are none.
	 */
	public String[] GetGoogleAccountList()
	{
		AccountManager accountManager = AccountManager.get(mContext.getApplicationContext());
		Account account[] = accountManager.getAccountsByType("com.google");
		String array[]  = new String[account.length];

		for(int i=0;i<array.length;i++)
		{
			array[i]=account[i].name;
		}
		
		return array;
	}
	
	public void LinkGoogleAccount(String pId)
	{
		final String id=pId;

		// Binding runs on the main thread one second later. This method returns immediately and
		// reports nothing back itself.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				BindingGoogleAccount.sharedInstance().bindingGoogle(id);
			}
		},1000);

	}
	
	public void LinkGoogleAccount()
	{
		DebugLog("LinkGoogleAccount。。。。！");

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
			
				// Runs on the main thread after the one-second delay. With no registered emails it
				// only logs and shows no dialog; otherwise tapping a row binds that email.
				final String[] names = GooglePlay.getLocalRegisteredEmails();					
				if (names.length == 0) {
					DebugLog("names.length == 0。。。。！");
				   return;
				}
				
				// Uses getActivity(), which is mContext, so the dialog needs onCreate to have run.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(names, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String emailSelected = names[which];
							
							DebugLog(emailSelected);
							BindingGoogleAccount.sharedInstance().bindingGoogle(emailSelected);
						}
					});

					AlertDialog dlg = builder.create();
					dlg.show();
			}
		},1000);
	}
	
	public void LoadGameConfig()
	{
		// The two loaders differ only in the flag passed to LoadGameConfigPersonal: true here,
		// false in LoadGameConfigSecond.
		IGGAppConfigHelper.sharedInstance().LoadGameConfigPersonal(true);
	}
	
	public void LoadGameConfigSecond()
	{
		IGGAppConfigHelper.sharedInstance().LoadGameConfigPersonal(false);
	}
	
	public void LoadEventConfig()
	{
		IGGAppConfigHelper.sharedInstance().LoadEventConfig();
	}
	

	public  void FacebookLike()
	{
		IGGUrlHelper.sharedInstance().FaceBookLike();
	}
	
	public  void YoutubeLike()
	{
		IGGUrlHelper.sharedInstance().YoutubeLike();
	}
	
	public void TwitterLike()
	{
		IGGUrlHelper.sharedInstance().TwitterLike();
	}
	
	/**
	 * Overloads without pInGame always open the in-app IGGWebView; overloads with it follow
	 * LoadWebView(String, boolean).
	 */
	public void SupportLiveOnLogin()
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetSupportLiveOnLogin();
		LoadWebView(pUrl);
	}
	
	public void SupportLiveOnLogin(boolean pInGame)
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetSupportLiveOnLogin();
		LoadWebView(pUrl,pInGame);
	}
	
	public void SupportLiveOnShop()
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetSupportLiveOnShop();
		LoadWebView(pUrl);
	}
	
	public void SupportLiveOnShop(boolean pInGame)
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetSupportLiveOnShop();
		LoadWebView(pUrl,pInGame);
	}
	
	public void ForumLink()
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetForumLink();
		LoadWebView(pUrl);
		
	}
	
	public void SendTicket()
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetSendTicket();
		LoadWebView(pUrl);
	}
	
	public void TermsofService()
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetTermsofService();
		LoadWebView(pUrl);
		
	}
	
	public void PrivacyPolicy()
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetPrivacyPolicy();
		LoadWebView(pUrl);
	}
	
	public void ThirdPartPayment()
	{
		String pUrl = IGGUrlHelper.sharedInstance().GetThirdPartPayment();
		LoadWebView(pUrl);
	}
	
	public void OpenPushNotification()
	{
		DebugLog("OpenPushNotification。。。。！");
		// Init and onDestroy on GCMRegister are both posted with the same one-second delay on the
		// main looper. Back-to-back Open and Close calls therefore run in the order they were
		// made.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				GCMRegister.sharedInstance().init();
			}
	   },1000);
	}

	public void ClosePushNotification()
	 {
		 Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				public void run() {
					GCMRegister.sharedInstance().onDestroy();
				}
		   },1000);
	 }


	/**
	 * Static, but it reads mContext and so needs onCreate to have run. Returns milliseconds since
	 * the epoch, or 0 when the package lookup throws NameNotFoundException.
	 */
	public static long getAppFirstInstallTime()  
	{
		Context context = mContext;
		long firstInstallTime = 0;  
		String sAppFile =null;
	
		try {
			// Above FROYO means API 9 and later, where PackageInfo.firstInstallTime is available.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				firstInstallTime = info.firstInstallTime;  
			}
			else {
				// Older platforms: fall back to the APK file's modification time
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				sAppFile = appInfo.sourceDir;
	
				File file = new File(sAppFile);
				firstInstallTime = file.lastModified();  
			}
		} catch (PackageManager.NameNotFoundException e) {  
		}  
		return firstInstallTime;
	}
	
	
	
	public void GetProductList()
	{
		// Product fetches and purchases run on the main thread after one second. Purchase activity
		// results with request code 53714 come back through onActivityResult to
		// ProuductGooglePay.handleResult.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				ProuductGooglePay.sharedInstance().getProduct();
			}
	   },1000);
	}
	
	public void BuyProduct(String pId)
	{
		final String id = pId;
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				ProuductGooglePay.sharedInstance().pay(id, "", "");
			}
	   },1000);
	}
	
	public void RateUs()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		final String pString="market://details?id="+StringBundleId;
		
		handler.postDelayed(new Runnable() {
			public void run() {
			
				 Uri uri = Uri.parse(pString); 
				  
		        Intent  myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);  
		        try
		        {
		        	getActivity().startActivity(myAppLinkToMarket);  
		           DebugLog("RateGooglePlayApplication！");
		           SendMessageToUnity(RateUsSuccessfulCallBack,"true");
		        }  
		        catch(ActivityNotFoundException e) {  
		            // No app handles the market link: show a toast and report failure to Unity
		            // instead of throwing.
		            Toast.makeText(getActivity().getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();  
		            SendMessageToUnity(RateUsFailedCallBack,"false");
		        } 
			}
	   },1000);
	}
	
	public void LoadAdLog()
	{
		try
		{
		 // The logger is built on the calling thread; the referral lookup and upload run on the
		 // new thread. The surrounding try covers only creating and starting that thread, not the
		 // work inside run().
		 final IGGLogger logger = new IGGLogger(GameIDC);
		Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            	String source = AdXConnect.getAdXReferral(GetActivity().getApplicationContext(), 30);
				Log.i("adLog", "source:" + source);
				logger.adLog(source, "", new LoggerListener() {
					@Override
					public void onFinished(IGGError error) {
						// isNone() separates success from failure. In both cases the outcome is
						// only written to the "adLog" log, and nothing is sent to Unity.
						if (error.isNone()) {
							Log.i("adLog", "success");
						} else {
							Log.i("adLog", error.getOriginal().getMessage());
						}
					}
				});
            }
        });
		thread.start();
		}
		catch(Exception ex){
			Log.i("adLog", ex.getMessage());
		}
	}
	
	
	/**
	 * Init IGGSDK
	 */
	private void setupForIGGPlatform()
	{
		// Every setter must run before initialize(). The game id, payment key and IDC come from
		// this activity's fields.
		IGGSDK.sharedInstance().setPlatform(IGGSDKConstant.IGGPlatform.IGG);	
		IGGSDK.sharedInstance().setFamily(IGGSDKConstant.IGGFamily.IGG);
		IGGSDK.sharedInstance().setApplication(getActivity().getApplication());
		IGGSDK.sharedInstance().setGameId(GameId);
		IGGSDK.sharedInstance().setSecretKey("YOUR_SECRET_KEY");
		IGGSDK.sharedInstance().setPaymentKey(PaymentKey);
		IGGSDK.sharedInstance().setGCMSenderId("YOUR_GCM_SENDER_ID");
		IGGSDK.sharedInstance().setIDC(GameIDC);
		IGGSDK.sharedInstance().initialize();
	}
	
	public void InitIggData()
	{
		try
		{
			// AdX setup shares this try with the IGGSDK setup, so an exception in
			// setupForIGGPlatform also skips both AdX calls.
			setupForIGGPlatform();
			
			AdXConnect.getAdXConnectInstance(getActivity().getApplicationContext(), false, 2);
			AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "launch",
					DeviceUtil.getIMEI(getActivity().getApplicationContext()), "");	
		} catch (Exception e)
		{
			DebugLog("error on init igg data or init adx data,unkown exception occurred locating getActivity(): "	+ e.getMessage());
		}
		
		// Outside the try, so any pending local reminder is cancelled even when setup fails.
		CancelAllLocalNotification();
	}
	
	public void GoogleAccountLogin(String pName)
	{
		// This overload switches straight to the given account; the no-argument one asks
		// SwitchingGoogleAccount to show its own chooser. Both run on the main thread after one
		// second.
		final String id=pName;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				SwitchingGoogleAccount.sharedInstance().switchAccount(id);
			}
	   },1000);
		
	}
	
	public void GoogleAccountLogin()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				SwitchingGoogleAccount.sharedInstance().showAccount();
			}
	   },1000);
	}
	
	public void GeustLogin()
	{
		// Guest login and auto login both go to the Login singleton, on the main thread after one
		// second.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
			Login.sharedInstance().GuestLogin();
			}
	   },1000);
	}
	
	public void AutoLogin()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
			Login.sharedInstance().AutoLogin();
			}
	   },1000);
	}
	



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results are routed by request code: 1001 to SwitchingGoogleAccount, 1002 to
		// BindingGoogleAccount, 53714 to ProuductGooglePay. Any other code is only logged, and
		// super is not called.
		Log.d( "onActivityResult",String.valueOf(requestCode)+ "resultcode"+String.valueOf( resultCode ));
		DebugLog("onActivityResult"+String.valueOf(requestCode)+ "resultcode"+String.valueOf( resultCode ));
		if( requestCode == 1001 )
		{
			if( resultCode == RESULT_OK )
			{
				// Switches again using the stored lastAccount, then resets it to "", so a later
				// result cannot reuse a stale name.
				SwitchingGoogleAccount.sharedInstance().switchAccount(SwitchingGoogleAccount.lastAccount);
				SwitchingGoogleAccount.lastAccount = "";
			}
			else
			{
				SwitchingGoogleAccount.sharedInstance().SwitchingGoogleAccountCancel();
			}
		}
		
		if( requestCode == 1002)
		{
			if( resultCode == RESULT_OK  )
			{
				// A non-OK result for 1002 leaves lastAccount unchanged and tells
				// BindingGoogleAccount nothing.
				BindingGoogleAccount.sharedInstance().bindingGoogle(BindingGoogleAccount.lastAccount);
				BindingGoogleAccount.lastAccount = "";
			}
			
		}
		
		 if(requestCode == 53714) 
		 { 
			ProuductGooglePay.sharedInstance().handleResult( requestCode, resultCode, data ); 
		 }
	}
	
	

	/**
	 * Nothing comes back from this call. The method named pFunctionName on the MessageId object
	 * receives pContext as its string argument.
	 */
	public void SendMessageToUnity(String pFunctionName,String pContext)
	{
		UnitySendMessage(MessageId,pFunctionName,pContext);
	}
	
	public static IGGSDKPlugin instance() {
		// Returns mContext, which is null before onCreate.
		return mContext;
	}
	
	public static void DebugLog(String pString)
	{
		// When enabled, the text goes to Unity's "SopDebugLog" object with " -from IGGSDKPlugin
		// log-" appended, not to logcat.
		if(isAppPrintLog)
		{
			UnitySendMessage("SopDebugLog", "GetMessage", pString+" -from IGGSDKPlugin log-");
		}
	}
	
	public void Init(boolean pIsLogPrint)
	{
		isAppPrintLog=pIsLogPrint;
	}
	
	private static boolean _isAppInForeground = false;
	public Activity getActivity() {
		return mContext;
	}

	protected static void UnitySendMessage(String g, String m, String p) {
		UnityPlayer.UnitySendMessage(g, m, p);
	}

	/**
	 * True whenever mContext is non-null. It does not check whether the activity is finishing or
	 * already destroyed.
	 */
	protected boolean isActivityAlive() {
		try {
			if (getActivity() != null) {
				return true;
			}
		} catch (Exception e) {
			DebugLog("Activity is null so we are not running currently");
		}

		return false;
	}
	
	//Shortcut Icon
	protected int notificationIcon(Context context) {
		// getIdentifier returns 0 when no drawable named ic_launcher exists; the app's manifest
		// icon is then used.
		int pId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
		if (pId == 0) {
			pId = context.getApplicationInfo().icon;
		}
		return pId;
	}
	
	public void addShortcut() {
		String pName =StringGameName;
		try{
			// Sends an uninstall request for a shortcut with the same name and target before the
			// install request, which also sets "duplicate" to false. Any exception is only logged
			// under the "error" tag.
			delShortcut();
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, pName);
			shortcut.putExtra("duplicate", false);
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getActivity(), this.notificationIcon(getActivity()));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			Intent intent1 = new Intent(Intent.ACTION_MAIN);
			intent1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent1.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent1.addCategory(Intent.CATEGORY_LAUNCHER);
			// The shortcut launches this activity's own class as a launcher entry.
			intent1.setClass(getActivity(), getActivity().getClass());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
			getActivity().sendBroadcast(shortcut);

		}
		catch(Exception ex){
			Log.i("error", ex.getMessage());
		}
	}
	public void delShortcut()
	{
		Context context = getActivity();
        String pName =StringGameName;
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, pName); 
        // Built with the same name, class, action and category as in addShortcut, so both
        // broadcasts describe the same shortcut.
        Intent intent1 = new Intent(context, getActivity().getClass());
        intent1.setAction(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
        context.sendBroadcast(shortcut);
	}
	
	public String getDeviceName()
	{
		return Build.MODEL;
	}
	
	public int getSdkVersion() {
	    return Build.VERSION.SDK_INT;
	}

	
	public void OpenGooglePlayStoreUrl(String pString)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		final String uri =pString;
		
		// Tries the given URI first. If starting it throws anything, the fallback opens the https
		// store page for StringBundleId with NEW_TASK and CLEAR_WHEN_TASK_RESET flags, and the
		// original URI is dropped.
		handler.postDelayed(new Runnable() {
			public void run() {
				
				final String my_package_name = StringBundleId;
				// Built before the try but used only in the fallback, where its data is replaced
				// by the store page.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				
		        try
		        {
		             getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		        }
		        catch (Exception exp) 
		        {  
		        	Uri playUri = Uri.parse("https://play.google.com/store/apps/details?id=" + my_package_name);
		        	intent.setData(playUri);
		        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		        	    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		        	getActivity().startActivity(intent);
		        }  
			}
	   },1000);
		
	}
	/**
	 * Works like RateUs, but the caller supplies the URI and both outcomes go to
	 * RateGooglePlayApplicationSucceeded, told apart by "true" or "false".
	 */
	public void RateGooglePlayApplication(final String pString)
	{
		DebugLog("rate googleplay application:"+pString);
		
		Handler handler = new Handler(Looper.getMainLooper());
		
		handler.postDelayed(new Runnable() {
			public void run() {
			
				 Uri uri = Uri.parse(pString); 
				  
				  
		        Intent  myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);  
		        try  
		        {  
		        	getActivity().startActivity(myAppLinkToMarket);  
		           DebugLog("RateGooglePlayApplication！");
		           SendMessageToUnity("RateGooglePlayApplicationSucceeded","true");
		        }  
		        catch(ActivityNotFoundException e) {  
		            Toast.makeText(getActivity().getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();  
		            SendMessageToUnity("RateGooglePlayApplicationSucceeded","false");
		        } 
			}
	   },1000);
		
	}
	
	public String GetID()
	{
		 return IGGSDK.sharedInstance().getDeviceRegisterId();
		
	}
	
	/**
	 * pAppUri is looked up as a package name. NameNotFoundException means not installed;
	 * GET_ACTIVITIES only adds activity details to a result that is discarded.
	 */
	public boolean IsAppInstalled(String pAppUri) {
		Context context= mContext;	
		PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(pAppUri, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
	
}
