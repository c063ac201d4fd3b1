// Stand-in for the publisher's SDK config service. It GETs <address>/appconf/<game id>/<name>
// through the game's own HttpServiceHelper: load from the config address named by the system
// property iggsdk.appconfig.address, dynamicLoad from the CDN address named by iggsdk.appconfig.cdn.
package com.syvitia.sdk.service;

import com.syvitia.iggsdkbusiness.HttpServiceHelper;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;

public class IGGAppConfigService {
	public interface AppConfigListener {
		void onAppConfigLoadFinished(IGGError error, IGGAppConfig appconfig);
	}

	public void load(String name, IGGSDKConstant.IGGAppConfigContentFormat format, AppConfigListener listener) {
		request("iggsdk.appconfig.address", name, listener);
	}

	public void dynamicLoad(String name, IGGSDKConstant.IGGAppConfigContentFormat format, AppConfigListener listener) {
		request("iggsdk.appconfig.cdn", name, listener);
	}

	private void request(String property, final String name, final AppConfigListener listener) {
		String address = System.getProperty(property);
		if (address == null) {
			listener.onAppConfigLoadFinished(IGGError.systemError(new IllegalStateException(property + " is not set")), null);
			return;
		}
		new HttpServiceHelper().load(address + "/appconf/" + IGGSDK.sharedInstance().getGameId() + "/" + name,
				new HttpServiceHelper.AppConfigListener() {
					@Override
					public void onAppConfigLoadFinished(boolean result, IGGAppConfig appConfig) {
						listener.onAppConfigLoadFinished(result ? IGGError.NoneError()
								: IGGError.remoteError(null, "Can not load " + name), appConfig);
					}
				});
	}
}
