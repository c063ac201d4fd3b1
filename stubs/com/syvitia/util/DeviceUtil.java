// Stand-in for the publisher's SDK utilities (com.syvitia.util). No device id is read: the
// install's own id, made once and kept in the app's SharedPreferences, stands in for the IMEI.
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtil {
	public static String getIMEI(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("iggsdk_device", Context.MODE_PRIVATE);
		String id = preferences.getString("install_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("install_id", id).commit();
		}
		return id;
	}
}
