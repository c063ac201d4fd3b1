/*
 * Fetches an app config from one URL through the inherited getRequest and reports it to this
 * class's own AppConfigListener type. A successful reply is turned into an IGGAppConfig from the
 * body and the X-IGG-Id, X-IGG-Source and X-IGG-Updated-At headers. A failed reply reports false
 * with a null config.
 */
package com.syvitia.iggsdkbusiness;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.service.IGGAppConfig;

import org.apache.http.Header;

public class HttpsServiceHelper extends HttpService{

		public void load(String pUrl, final AppConfigListener listener){
			super.getRequest(pUrl, 5000, 5000, new HeadersRequestResultListener() {
				@Override
				public void onHeadersRequestFinished(boolean pResult, Header[] headers, String responseString) {	
					if (pResult){
						setAppConfigLoadFinished(pResult, headers, responseString, listener);
					} else {
						listener.onAppConfigLoadFinished(false, null);
					}
				}
		  	});
	 }
				  			 
	/**
	 * A separate type from HttpServiceHelper.AppConfigListener, so a listener written for one
	 * helper does not fit the other.
	 */
	public interface AppConfigListener {
		void onAppConfigLoadFinished(boolean result, IGGAppConfig appConfig);
	 }
	 /**
	  * A non-numeric X-IGG-Id throws NumberFormatException, and X-IGG-Source values other than the
	  * three listed leave the source unset.
	  */
	 private void setAppConfigLoadFinished(boolean result, Header[] headers, String responseString, AppConfigListener listener){
			IGGAppConfig appconfig =  new IGGAppConfig();
			appconfig.setRawString(responseString);
				for(Header header: headers){
					
					if (header.getName().equals("X-IGG-Id")) {
						int id = Integer.parseInt(header.getValue());
						appconfig.setId(id);
					}
					if (header.getName().equals("X-IGG-Source")) {
						String val = header.getValue();
						if(val.equals("remote"))
							appconfig.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
						else if(val.equals("local"))
							appconfig.setSource(IGGSDKConstant.IGGAppSource.LOCAL);
						else if(val.equals("rescue"))
							appconfig.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
					}
					if (header.getName().equals("X-IGG-Updated-At")) {
						String val = header.getValue(); 
						appconfig.setUpdateAt(val);
					}
				}
		        listener.onAppConfigLoadFinished(true, appconfig);
	 }
}
