/*
 * Loads game and event configuration and forwards each outcome as a named message with a string
 * payload through IGGSDKPlugin.SendMessageToUnity. LoadGameConfigPersonal fetches directly over
 * HTTP via HttpServiceHelper from one of two base hosts. The other loaders go through
 * IGGAppConfigService with load or dynamicLoad. Message names come from the fixed string fields,
 * and a shared instance is available from sharedInstance.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGAppConfig;
import com.syvitia.sdk.service.IGGAppConfigService;

public class IGGAppConfigHelper {
	
	/**
	 * The event pair is used by LoadEventConfig.
	 */
	String EventCarnivalCallBackSuccessful ="EventCarnivalCallBackSuccessful";
	String EventCarnivalCallBackFailed = "EventCarnivalCallBackFailed";
	
	/**
	 * The plain names serve LoadGameConfig and the first host; the Second names serve
	 * LoadGameConfigSecond and the second host.
	 */
	String GameMaintanceCallBackSuccessful = "GameMaintanceCallBackSuccessful";
	String GameMaintanceCallBackFailed = "GameMaintanceCallBackFailed";
	String GameMaintanceCallBackSecondSuccessful = "GameMaintanceCallBackSecondSuccessful";
	String GameMaintanceCallBackSecondFailed = "GameMaintanceCallBackSecondFailed";
	
	
	/**
	 * Success payloads are the config's raw string. Failure payloads are "0", "" or an exception
	 * message, depending on the loader.
	 */
	void CallBack(String pFunctionName,String pCallBackString)
	{
		IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
	}
	
	/**
	 * Base hosts for LoadGameConfigPersonal, which appends /appconf/<GameId>/server_config.
	 */
	String urlFirst = "https://config.appconf.example";
	String urlSecond = "https://cdn.appconf.example";
	String GameId = "YOUR_GAME_ID";
 
	/**
	 * true uses urlFirst with the plain message names, and false uses urlSecond with the Second
	 * names. Example: with FirstUrl false, the request goes to urlSecond + "/appconf/" + GameId +
	 * "/server_config", and a failed reply sends GameMaintanceCallBackSecondFailed with "0". The
	 * catch sees only exceptions thrown before the request is handed off, not network failures.
	 */
	public void LoadGameConfigPersonal(final boolean FirstUrl)
	{
		final String callbackFailedString ;
		if(FirstUrl)
			callbackFailedString = GameMaintanceCallBackFailed;
		else
			callbackFailedString = GameMaintanceCallBackSecondFailed;
			
		final String callbackSuccessString;
		if(FirstUrl)
			callbackSuccessString = GameMaintanceCallBackSuccessful;
		else
			callbackSuccessString = GameMaintanceCallBackSecondSuccessful;
		try
		{
			String url = FirstUrl?urlFirst:urlSecond;
			
			url = String.format("%s/appconf/%s/server_config",url,GameId);
			new HttpServiceHelper().load(url,new HttpServiceHelper.AppConfigListener() {
				
				@Override
				public void onAppConfigLoadFinished(boolean result, IGGAppConfig appconfig) {
					if(result && appconfig != null)
						CallBack(callbackSuccessString,appconfig.getRawString());
					else
						CallBack(callbackFailedString,"0");
				}
			});
		}catch(Exception ex)
		{
			CallBack(callbackFailedString, ex.getMessage());
		}
	}
	
	
	
	public void LoadGameConfig()
	{
		 try
		 {
		    IGGAppConfigService configService = new IGGAppConfigService();
		    // Success needs both no error and a non-null config.
		    configService.load("server_config", IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, new IGGAppConfigService.AppConfigListener() {
				
				@Override
				public void onAppConfigLoadFinished(IGGError error, IGGAppConfig appconfig) {
					if(error.isNone() && appconfig != null)
						CallBack(GameMaintanceCallBackSuccessful,appconfig.getRawString());
					else
						CallBack(GameMaintanceCallBackFailed,"");
				}
			});
		 }catch(Exception ex)
		 {
			CallBack(GameMaintanceCallBackFailed, ex.getMessage());
		 }
	}
	
	public void LoadGameConfigSecond()
	{
		 try
		 {
		    IGGAppConfigService configService = new IGGAppConfigService();
		    // Uses dynamicLoad rather than load and reports under the Second message names.
		    configService.dynamicLoad("server_config", IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, new IGGAppConfigService.AppConfigListener() {
				
				@Override
				public void onAppConfigLoadFinished(IGGError error, IGGAppConfig appconfig) {
					if(error.isNone() && appconfig != null)
						CallBack(GameMaintanceCallBackSecondSuccessful,appconfig.getRawString());
					else
						CallBack(GameMaintanceCallBackSecondFailed,"");
				}
			});
		 }catch(Exception ex)
		 {
			CallBack(GameMaintanceCallBackSecondFailed, ex.getMessage());
		 }
	}
 
	public void LoadEventConfig()
	{
		 try
		 {
		    IGGAppConfigService configService = new IGGAppConfigService();
		    configService.load("event_config", IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, new IGGAppConfigService.AppConfigListener() {
				
				@Override
				public void onAppConfigLoadFinished(IGGError error, IGGAppConfig appconfig) {
					if(error.isNone() && appconfig != null)
						CallBack(EventCarnivalCallBackSuccessful,appconfig.getRawString());
					else
						CallBack(EventCarnivalCallBackFailed,"");
				}
			});
		 }catch(Exception ex)
		 {
			CallBack(EventCarnivalCallBackFailed, ex.getMessage());
		 }
	}
	
	/**
	 * Hands the URL to the system through ACTION_VIEW from the plugin's activity; startActivity
	 * throws if no app can handle it.
	 */
	private void OpenUrl(String pUrl)
	{
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(pUrl));
	    getActivity().startActivity(intent);
	}
	 
	private static IGGAppConfigHelper instance = null;

	/**
	 * Created on the first call and reused afterwards, with no locking around the null check.
	 */
	public static  IGGAppConfigHelper sharedInstance(){
		if(instance == null){
			instance = new IGGAppConfigHelper();
		}
		return instance;
	}
	
	private Activity getActivity(){
		return IGGSDKPlugin.instance().getActivity();
	}
	
	
	 
}
