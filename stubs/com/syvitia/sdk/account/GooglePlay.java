// Stand-in for the publisher's SDK: the device's Google accounts, as the game's plug-in lists them.
package com.syvitia.sdk.account;

import com.syvitia.iggsdkbusiness.IGGSDKPlugin;

public class GooglePlay {
	public static String[] getLocalRegisteredEmails() {
		return IGGSDKPlugin.instance().GetGoogleAccountList();
	}
}
