// Stand-in for the publisher's SDK logger: the ad log goes to the Android log, not to a server.
package com.syvitia.sdk.log;

import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.log.listener.LoggerListener;

public class IGGLogger {
	private final IGGSDKConstant.IGGIDC idc;

	public IGGLogger(IGGSDKConstant.IGGIDC idc) {
		this.idc = idc;
	}

	public void adLog(String source, String extra, LoggerListener listener) {
		Log.i("IGGLogger", "adLog to " + idc + ": source=" + source + " extra=" + extra);
		listener.onFinished(IGGError.NoneError());
	}
}
