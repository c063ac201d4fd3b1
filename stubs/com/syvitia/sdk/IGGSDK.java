// Stand-in for the publisher's SDK (com.syvitia.sdk), which no registry serves: it keeps the
// game's configuration and the install's device id.
package com.syvitia.sdk;

import android.app.Application;
import android.util.Log;

import com.syvitia.util.DeviceUtil;

public class IGGSDK {
	private static IGGSDK instance;

	public static IGGSDK sharedInstance() {
		if (instance == null) {
			instance = new IGGSDK();
		}
		return instance;
	}

	private IGGSDKConstant.IGGPlatform platform;
	private IGGSDKConstant.IGGFamily family;
	private IGGSDKConstant.IGGIDC idc;
	private Application application;
	private String gameId;
	private String secretKey;
	private String paymentKey;
	private String gcmSenderId;

	public void setPlatform(IGGSDKConstant.IGGPlatform platform) { this.platform = platform; }
	public void setFamily(IGGSDKConstant.IGGFamily family) { this.family = family; }
	public void setApplication(Application application) { this.application = application; }
	public void setGameId(String gameId) { this.gameId = gameId; }
	public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
	public void setPaymentKey(String paymentKey) { this.paymentKey = paymentKey; }
	public void setGCMSenderId(String gcmSenderId) { this.gcmSenderId = gcmSenderId; }
	public void setIDC(IGGSDKConstant.IGGIDC idc) { this.idc = idc; }

	public IGGSDKConstant.IGGPlatform getPlatform() { return platform; }
	public IGGSDKConstant.IGGIDC getIDC() { return idc; }
	public Application getApplication() { return application; }
	public String getGameId() { return gameId; }
	public String getGCMSenderId() { return gcmSenderId; }

	public void initialize() {
		Log.i("IGGSDK", "initialized: platform " + platform + ", family " + family + ", game " + gameId + ", IDC " + idc
				+ (secretKey != null && paymentKey != null ? ", keys set" : ", keys missing"));
	}

	/** The id of this install, made once and kept in the app's SharedPreferences. */
	public String getDeviceRegisterId() {
		return DeviceUtil.getIMEI(application);
	}
}
