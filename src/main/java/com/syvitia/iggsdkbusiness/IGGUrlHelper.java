/*
 * Builds links to the game's community, support, legal and web shop pages. The Get methods return
 * these links, and the other methods open them in the IGGWebView activity, which receives the link
 * as the "Url" extra. ViewUserBehaviour sends a tracking request whose URL combines a region host
 * chosen from the SDK's IDC with the game id, account id, cookie and session ids, a newbie flag
 * and a step. It reports the reply or the failure to Unity by callback name. The cookie and
 * session ids are set only when sharedInstance creates the object, so the class must be reached
 * through it.
 */
package com.syvitia.iggsdkbusiness;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.service.IGGAppConfig;
import com.syvitia.util.MD5;

import java.util.UUID;

public class IGGUrlHelper {
    
	String FacebookUrlAddress = "https://www.facebook.com/ExampleGamePage";
	String YoutubeUrlAddress = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
	String TwitterUrlAddress="https://twitter.com/ExampleGamePage";
	
	String FacebookLikeCallBack="FacebookLikeCallBack";
	String YoutubeLikeCallBack="YoutubeLikeCallBack";
	String TwitterLikeCallBack="TwitterLikeCallBack";
	
	String ViewUserBehaviourSuccessCallBack="ViewUserBehaviourSuccessCallBack";
	String ViewUserBehaviourFailedCallBack="ViewUserBehaviourFailedCallBack";
	
	
	void CallBack(String pFunctionName,String pCallBackString){
	    IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName,pCallBackString);
	}
	
	
	
	//Add funtion for view user behavior
	private String CookieId;
	private String SessionId;
	/**
	 * Exceptions thrown while building the URL or starting the request, such as a null IDC in the
	 * switch, go to the failure callback with their message, which may be null. A failed or null
	 * reply reports "0" instead.
	 */
	public void ViewUserBehaviour(String pStep){
		try{
			
			final String pUrl= GetViewUserBehaviourUrl(pStep);
			HttpServiceHelper pHttpServiceHelper=new HttpServiceHelper();
			 pHttpServiceHelper.load(pUrl, new HttpServiceHelper.AppConfigListener(){
				 public void onAppConfigLoadFinished(boolean result, IGGAppConfig appconfig){
		    		if (!result || (appconfig == null)){
		    			CallBack(ViewUserBehaviourFailedCallBack, "0");
		    			
		    		} 
		    		else {
		    			 
		    			CallBack(ViewUserBehaviourSuccessCallBack,appconfig.getRawString());
		    		}
		        }
			});
			
		}
		catch(Exception ex){
			Log.i("iggsdk", String.valueOf(ex.getMessage()));
			CallBack(ViewUserBehaviourFailedCallBack, ex.getMessage());
		}
		
	}
	
	
	
	private String GetViewUserBehaviourUrl(String pStep){
	   
		String pUrl="http://userview-us.game-publisher.example:8088";
		// SND and any IDC without its own case both use the US host.
		IGGSDKConstant.IGGIDC pIdc=IGGSDK.sharedInstance().getIDC();
		switch (pIdc) {
		case SND:
			pUrl="http://userview-us.game-publisher.example:8088";
			break;
		case TW:
			pUrl= "http://userview-tw.game-publisher.example:8088";
			break;
		case SG:
			pUrl="http://userview-qz.game-publisher.example:8088";
			break;
		case NL:
			pUrl="http://userview-nl.game-publisher.example:8088";
			break;
		default:
			pUrl="http://userview-us.game-publisher.example:8088";
			break;
		}
		
		String pGameId=IGGSDK.sharedInstance().getGameId();
		String pNewbie=GetNewbieString();
		
		// Without a current session, the account parameter is empty.
		String pIggId = "";
		if(IGGAccountSession.currentSession!=null){
		  pIggId=IGGAccountSession.currentSession.getIGGId();
		}
		pUrl=pUrl+"/?game_id="+pGameId+"&account="+pIggId+"&cookie_id="+CookieId+"&session_id="+SessionId;
		// pStep is appended as given, so it must already be valid inside a query string.
		pUrl=pUrl+"&newbie="+pNewbie+"&step="+pStep;
		
		
		return pUrl;
	}
	
	
    /**
    * 
    * Init data for view user behavior
    * 
    * 
    */
    private void InitData(){
    	// CookieId is a stable hash of the device register id. SessionId hashes a random UUID, so
    	// it changes each time the singleton is created.
    	CookieId=new MD5().getMD5ofStr(IGGSDK.sharedInstance().getDeviceRegisterId());
    	SessionId=new MD5().getMD5ofStr(UUID.randomUUID().toString());
    }
	
	private String GetNewbieString(){
		String pNewbie="1";
		long pTimeInstalled=IGGSDKPlugin.getAppFirstInstallTime();
		long pTimeCurrent=System.currentTimeMillis();
		// The gap is truncated to whole hours. A gap of 30 hours gives "0". A gap of 24 hours 59
		// minutes becomes 24, which is not above 24, so it gives "1". A negative gap, from a clock
		// set before install, also gives "1".
		long pTimeGap =pTimeCurrent-pTimeInstalled;
		pTimeGap=pTimeGap/(1000*60*60);
		pNewbie=pTimeGap>24?"0":"1";
		return pNewbie;
	}
	
	
	public String GetForumLink(){
		return IGGURLBundle.sharedInstance().forumURL();
	}
	
	public String GetFaceBookLike(){
		return FacebookUrlAddress;
	}
	
	public String GetSupportLiveOnLogin(){
		return IGGURLBundle.sharedInstance().livechatURL();
	}
	
	public String GetSupportLiveOnShop(){
		return IGGURLBundle.sharedInstance().paymentLivechatURL();
	}
	
	public String GetSendTicket(){
		return IGGURLBundle.sharedInstance().serviceURL();
	}
	
	public String GetTermsofService(){
		return "http://www.game-publisher.example/member/agreement.php";
	}
	
	public String GetPrivacyPolicy(){
		return "http://www.game-publisher.example/about/privacy_policy.php";
	}
	
	public String GetThirdPartPayment(){
		String pGameId=IGGSDK.sharedInstance().getGameId();
        // With no session, the signed_key parameter is empty.
        String pSignedKey=IGGAccountSession.currentSession!=null?IGGAccountSession.currentSession.getAccesskey():"";
        String pUrl=String.format("https://cog-snd.game-publisher.example/shop.php?g_id=%s&signed_key=%s", pGameId, pSignedKey);
		return pUrl;
	}
	
	public void YoutubeLike(){
		OpenUrl(YoutubeUrlAddress);
		// The callback fires as soon as the activity is started, with an empty payload, not after
		// any action on the page.
		CallBack(YoutubeLikeCallBack,"");
	}
	
	public void TwitterLike(){
		OpenUrl(TwitterUrlAddress);
		CallBack(TwitterLikeCallBack,"");
	}
	public void FaceBookLike(){
		OpenUrl(FacebookUrlAddress);
		CallBack(FacebookLikeCallBack,"");
	}
	public void SupportLiveOnLogin(){
		String  pUrl=IGGURLBundle.sharedInstance().livechatURL();
		OpenUrl(pUrl);
		 
	}
	public void SupportLiveOnShop(){
		String pUrl=IGGURLBundle.sharedInstance().paymentLivechatURL();
		OpenUrl(pUrl);
		
	}
	public void ForumLink(){
		String  pUrl=IGGURLBundle.sharedInstance().forumURL();
         OpenUrl(pUrl);
	}
	public void SendTicket(){
		String pUrl = IGGURLBundle.sharedInstance().serviceURL();
	     OpenUrl(pUrl);
	}
	public void TermsofService(){
		String pUrl="http://www.game-publisher.example/member/agreement.php";
		OpenUrl(pUrl);
	}
	public void PrivacyPolicy(){
		String pUrl="http://www.game-publisher.example/about/privacy_policy.php";
		OpenUrl(pUrl);
	}
	public void ThirdPartPayment(){
		String pGameId=IGGSDK.sharedInstance().getGameId();
		String pSignedKey=IGGAccountSession.currentSession!=null?IGGAccountSession.currentSession.getAccesskey():"";
		String pUrl=String.format("https://cog-snd.game-publisher.example/shop.php?g_id=%s&signed_key=%s", pGameId, pSignedKey);
		OpenUrl(pUrl);
	}
	
	private void OpenUrl(String pUrl){
		Intent webIntent = new Intent(getActivity().getApplicationContext(), IGGWebView.class);
        webIntent.putExtra("Url", pUrl);
        getActivity().startActivity(webIntent); 
	}
	
	
	private static IGGUrlHelper instance=null;
	/**
	 * Get instance of IGGUrlHelper
	 * @return IGGUrlHelper instance
	 */
	public static IGGUrlHelper sharedInstance() {
		if (instance == null) {
			instance = new IGGUrlHelper();
			instance.InitData();
		}
		return instance;
	}
 
	private Activity getActivity() {
		return IGGSDKPlugin.instance().getActivity();
	}	
	
	
}
