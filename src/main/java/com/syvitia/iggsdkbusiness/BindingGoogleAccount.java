/*
 * bindingGoogle stores the email in the static lastAccount and asks IGGAccountLogin to bind Google
 * Play for it. The BindListener answers later, and each answer becomes one Unity message through
 * CallBack, which also writes a debug log line. A failure sends only the error's description. A
 * success sends four fields joined by semicolons: IGG id, access key, the requested email, and a
 * bind flag.
 */
package com.syvitia.iggsdkbusiness;

import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;

/**
 * Singleton that binds the current account to a Google account and reports the result to Unity
 * through the callback names below.
 */
public class BindingGoogleAccount {
    public static final String TAG = "BindingGoogleAccount";
    
    private static BindingGoogleAccount instance;
    
    public static BindingGoogleAccount sharedInstance(){
        if(instance == null){
            instance = new BindingGoogleAccount();
        }
        return instance;
    }

    /**
     * Static and set before the bind request goes out, so it holds the latest email while the
     * answer is still pending, whichever instance made the call.
     */
    public static String lastAccount = "";
    
    String SuccessfulCallBack = "BindingGoogleAccountSuccessfulCallBack";
    String FailedCallBack = "BindingGoogleAccountFailedCallBack";
    
    void CallBack(String pFunctionName, String pCallBackString) {
        IGGSDKPlugin.DebugLog("log:"+pFunctionName+":"+pCallBackString);
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
    }
    
    public void bindingGoogle(final String email){
        lastAccount = email;
        new IGGAccountLogin().bindGooglePlay(email, new IGGAccountLogin.BindListener() {

            public void onBindFinished(IGGError error, IGGAccountSession account) {
                // Only an error that reports isOccurred takes the failure path, and its
                // addtionalDescription is the whole message body.
                if (error.isOccurred()) {
                    CallBack(FailedCallBack, error.addtionalDescription);
                } else {
                    String pBind = "0";
                    if(account.isHasBind()){
                        pBind = "1";
                    }
                    // For example "<id>;<key>;<email>;1" when the account reports a bind; the
                    // tests expect the IGG id to match the logged-in guest.
                    CallBack(SuccessfulCallBack, account.getIGGId()+";"+account.getAccesskey()+";"+email+";"+pBind);
                }
            }
        });
    }
}
