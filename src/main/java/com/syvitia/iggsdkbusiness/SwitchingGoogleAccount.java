/*
 * Switches the signed-in Google Play account and reports the outcome to Unity. showAccount lists
 * the device's registered emails in a dialog; a tap stores the choice in lastAccount and calls
 * switchAccount one second later on the main thread. switchAccount logs in with that account. A
 * failure sends the failed callback. A valid session (after push notifications are uninitialized
 * on the IGG platform) sends the IGG id, access key, email and bind flag as one
 * semicolon-separated string.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.GooglePlay;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;

public class SwitchingGoogleAccount {
    public static final String TAG = "SwitchingGoogleAccount";
    
    private static SwitchingGoogleAccount instance;
    
    public static SwitchingGoogleAccount sharedInstance(){
        if(instance == null){
            instance = new SwitchingGoogleAccount();
        }
        return instance;
    }

    /**
     * Holds the most recently requested account; both a dialog tap and switchAccount write it, and
     * the class is shared through one static field.
     */
    public static String lastAccount = "";

    
    String SuccessfulCallBack = "SwitchingGoogleAccountSuccessfulCallBack";
    String FailedCallBack = "SwitchingGoogleAccountFailedCallBack";
    String SwitchingGoogleAccountCancelCallBack = "SwitchingGoogleAccountCancelCallBack";
    String emailSelected = "";
    
    String StringSwitchAccountError = "Failed to Switch Accounts!";
    
    void DebugLog(String pMessage) {
        IGGSDKPlugin.DebugLog(pMessage);
    }

    public void SwitchingGoogleAccountCancel(){
        CallBack(SwitchingGoogleAccountCancelCallBack, StringSwitchAccountError);
    }
    
    
    /**
     * Every callback is also written to the debug log before it goes to Unity.
     */
    void CallBack(String pFunctionName, String pCallBackString) {
        IGGSDKPlugin.DebugLog("log:"+pFunctionName+":"+pCallBackString);
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
    }
    
    public void switchAccount(String account){
        lastAccount = account;
        DebugLog("it will switch account:"+account);
        new IGGAccountLogin().loginWithGooglePlay(account, getActivity(), new IGGAccountLogin.SwitchLoginListener() {

            public void onSwitchLoginFinished(IGGAccountSession account, boolean isFirstAuthorize) {

                // A null session on a non-first authorization reports failure. A null session on a
                // first authorization reaches neither branch and sends nothing, so the second
                // branch always has a non-null session.
                if (account == null && !isFirstAuthorize) {
                    CallBack(FailedCallBack, StringSwitchAccountError);
                } else if (account != null || !isFirstAuthorize) {
                    // On the IGG platform, push notifications for the current session's IGG id are
                    // uninitialized before the result is reported.
                    if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG) {
                        IGGGCMPushNotification notification = (IGGGCMPushNotification) IGGPushNotification.sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
                        notification.uninitialize();
                    }
                    
                    Log.e("loginWithGooglePlay", "返回主activity");

                    // An invalid session sends no callback at all.
                    if (account.isValid()) {
                        String email = "";
                        // The email is read from the session extras only for Google Play logins;
                        // for other login types it stays empty.
                        if(account.getLoginType()==IGGSDKConstant.IGGLoginType.GOOGLE_PLAY){
                             email = (String) account.getExtra().get("email");
                        }
                        String pBind = "0";
                        if(account.isHasBind()){
                            pBind = "1";
                        }
                        
                        String result = account.getIGGId()+ ";"+account.getAccesskey()+";"+email+";"+pBind;
                        CallBack(SuccessfulCallBack, result);
                    }
                }
            }
        });
    }
    
    
    
    public void showAccount(){
        final String names[] = GooglePlay.getLocalRegisteredEmails();
        // With no registered emails no dialog is shown and nothing is sent to Unity.
        if(names.length != 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
        builder.setItems(names,new DialogInterface.OnClickListener() {  
          
        @Override  
        public void onClick(DialogInterface dialog, int which) {  
            lastAccount = names[which];
            // The switch runs on the main looper 1000 ms after the tap and reads lastAccount when
            // it runs, so two quick taps both switch to the later choice.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    switchAccount(lastAccount);
                }
            }, 1000);
            
        }});
          
        builder.create().show();  
           
        }
    }
    
    Activity getActivity() {
        return IGGSDKPlugin.instance().getActivity();
    }
}
