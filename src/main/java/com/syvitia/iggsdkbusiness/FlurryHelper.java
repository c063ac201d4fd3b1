/*
 * Singleton over the static FlurryAgent API. InitFlurry applies the HTTPS, crash-capture and
 * logging switches and then starts a session for the API key. The event, error and user-profile
 * methods pass their arguments straight through. DestroyFlurry ends the session for the given
 * context. IsNull lets callers ask whether the singleton exists without creating it.
 */
package com.syvitia.iggsdkbusiness;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryHelper {
	
	/**
	 * Unlike sharedInstance, this never creates the instance.
	 */
	public static boolean IsNull(){
		if(instance==null)return true;
		else return false;
	}
	
	private static FlurryHelper instance=null;
	
	public static FlurryHelper sharedInstance() {
		if (instance == null) {
			instance = new FlurryHelper();
		}
		return instance;
	}
	
	/**
	 * The three switches are set before onStartSession, so the session starts with them already in
	 * force.
	 */
	public void InitFlurry(Context pContext, String apiKey, boolean logUseHttps, boolean enableCrashReporting, boolean enableDebugging)
	{
		FlurryAgent.setUseHttps(logUseHttps);
		FlurryAgent.setCaptureUncaughtExceptions(enableCrashReporting);
		FlurryAgent.setLogEnabled(enableDebugging);
		FlurryAgent.onStartSession(pContext, apiKey);
	}
	
	public void LogEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		FlurryAgent.logEvent(eventId, parameters, timed);
	}
	
	public void LogEvent(String eventId)
	{
		FlurryAgent.logEvent(eventId);
	}
	
	public void EndTimedEvent(String eventId, Map<String, String> parameters)
	{
		FlurryAgent.endTimedEvent(eventId, parameters);
	}
	
	public void LogError(String errorId, String message, String errorClass)
	{
		FlurryAgent.onError(errorId, message, errorClass);
	}
	
	public void LogPageview()
	{
		FlurryAgent.onPageView();
	}
	
	public void FlurrySetUserId(String Id)
	{
		FlurryAgent.setUserId(Id);
	}
	
	public void FlurrySetUserAge(int Age)
	{
		FlurryAgent.setAge(Age);
	}
	
	public void SetUserGender(boolean IsFemale)
	{
		FlurryAgent.setGender(IsFemale);
	}
	
	public void SetUserLocation(float latitude, float longitude)
	{
		FlurryAgent.setLocation(latitude, longitude);
	}
	
	public void SetSessionTimeout(int seconds)
	{
		// Seconds become milliseconds, so 20 becomes 20000. The 1000L makes the product a long, so
		// large second counts don't overflow int.
		FlurryAgent.setContinueSessionMillis(seconds*1000L);
	}
	
	public void DestroyFlurry(Context pContext)
	{
		FlurryAgent.onEndSession(pContext);
	}
}
