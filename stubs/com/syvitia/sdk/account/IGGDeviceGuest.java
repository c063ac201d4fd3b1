// Stand-in for the publisher's SDK: the guest of this device, known by the install's id.
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;

public class IGGDeviceGuest {
	public String getReadableIdentifier() {
		return IGGSDK.sharedInstance().getDeviceRegisterId();
	}
}
