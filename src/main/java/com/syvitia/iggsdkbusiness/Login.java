/*
 * Runs automatic and guest login through IGGAccountLogin and reports each outcome to Unity by
 * callback name. A valid session is reported as iggId;accessKey;id;bind. Here id is the device
 * register id for auto login and the guest's readable identifier for guest login, and bind is "1"
 * for a bound account. Failures send a fixed code string. When auto login finds the local session
 * expired, it starts a guest login, whose result then arrives under the guest callback names.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGDeviceGuest;

public class Login {

	public static final String TAG = "LoginDemo";

	void CallBack(String pFunctionName,String pCallBackString){
	  IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName,pCallBackString);
	}
	
	void DebugLog(String pMessage)
	{
		IGGSDKPlugin.DebugLog(pMessage);
	}
	
	Activity getActivity()
	{
		return IGGSDKPlugin.instance().getActivity();
	}
	
	String GuestLoginSuccessfulCallBack="GuestLoginSuccessfulCallBack";
	String GuestLoginFailedCallBack="GuestLoginFailedCallBack";
	String AutoLoginSuccessfulCallBack="AutoLoginSuccessfulCallBack";
	String AutoLoginFailedCallBack="AutoLoginFailedCallBack";
	
	String CallBackString="";
	
	/**
	 * The success and failure codes have the same values for guest and auto login, so Unity tells
	 * the two flows apart only by callback name.
	 */
	String StringGuestLoginSuccess = "34115"; 
	String StringGuestLoginFailed = "34109"; 
	
	String StringAutoLoginSuccess = "34115"; 
	String StringAutoLoginFailed = "34109"; 
	
	private static Login instance = null;
	private Login() {
		
	}
	
	public static Login sharedInstance()
	{
		if( instance == null )
			instance = new Login();  
		return instance; 
	}
	
	public void AutoLogin(){
		
		IGGAccountLogin pIGGAccountLogin= new IGGAccountLogin();
		pIGGAccountLogin.login(new IGGAccountLogin.LoginListener() {
 
				@Override
				public void onLoginFinished(IGGAccountSession session) {
					if(session==null){
						CallBack(AutoLoginFailedCallBack,StringAutoLoginFailed);
					}
					else {
						// A non-null but invalid session is reported as a failure, with the same
						// code as a null session.
						if(session.isValid()){
							
							String pBind="0";
							if(session.isHasBind()){
								pBind="1";
							}
							
							// For IGG id 1001 and access key abc on a bound account, the payload
							// is 1001;abc; followed by the device register id and then ;1.
							String result;
							 if(session.getLoginType() == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY){
								 String email = (String) session.getExtra().get("email");
								
								 result = session.getIGGId() + ";"
									        + session.getAccesskey() + ";"
									        + IGGSDK.sharedInstance().getDeviceRegisterId() + ";"
									        + pBind;
								 
							 }else {
								 result = session.getIGGId() + ";"
										        + session.getAccesskey() + ";"
										        + IGGSDK.sharedInstance().getDeviceRegisterId() + ";"
										        + pBind;
								 }
							CallBack(AutoLoginSuccessfulCallBack,result);
							
						    // Runs only after a valid auto login, once the success callback has
						    // been sent.
						    AppsFlyerHelper.sharedInstance().SignupEventOnce(session.getIGGId());
							
							
						}
						else {
							CallBack(AutoLoginFailedCallBack,StringAutoLoginFailed);
						}
					}
				}
				@Override
				public void onLocalSessionExpired(boolean isExpired,IGGAccountSession session) {
					// Only an expired session triggers the guest fallback; otherwise this method
					// does nothing.
					if (isExpired) {
						GuestLogin();
					}
				}
			});
	}
	
	
	public void GuestLogin(){
		 try {
			   
			 final IGGDeviceGuest guest = new IGGDeviceGuest();
			 new IGGAccountLogin().loginAsGuest(guest,  new IGGAccountLogin.LoginListener() {
				        @Override
				        public void onLocalSessionExpired(boolean isExpired,IGGAccountSession session) {
				        	DebugLog("onLocalSessionExpired... ..");
				        }

				        @Override
				        public void onLoginFinished(IGGAccountSession session) {
				        	
				        	if(session==null){
				        		DebugLog("LoginFailedCallBack...session == null ..");
				        		CallBack(GuestLoginFailedCallBack,StringGuestLoginFailed);
				        	}
				        	else if (session.isValid()){
				        		// A failure while writing these log lines is only logged, and the
				        		// success payload is still built and sent.
				        		try {
				        			DebugLog(String.format("deviceGuest %s login successfully",
						                guest.getReadableIdentifier()));
				        			Log.i(TAG, String.format("deviceGuest %s login successfully",
							            guest.getReadableIdentifier()));
				        			
						        } catch(Exception e) {
						        	DebugLog(e.getMessage());
							        e.printStackTrace();
						        }
					            String pBind="0";

					            if(session.isHasBind()){
					              pBind="1";
					            }
					            
					            String result = session.getIGGId() + ";"
						        + session.getAccesskey() + ";"
						        + guest.getReadableIdentifier() + ";"
						        + pBind;
					            
								CallBack(GuestLoginSuccessfulCallBack,result);
				        	}
				        	else {
				        		DebugLog("LoginFailedCallBack error");
				        		CallBack(GuestLoginFailedCallBack,StringGuestLoginFailed);	    
				        	}
				        	
				       }
			        });
		        } catch(Exception e) {
		        	// Exceptions caught at this level send no failure callback, so Unity hears
		        	// nothing for them.
		        	DebugLog(e.getMessage());
		        	e.printStackTrace();
		        }
	}
	
}
