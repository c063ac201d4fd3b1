// Stand-in for the publisher's SDK: an IGG account session, as the sign-in stand-in answers it.
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDKConstant;

import java.util.HashMap;

public class IGGAccountSession {
	/** The session of the last login; null before any. */
	public static IGGAccountSession currentSession;

	private final String iggId;
	private final String accesskey;
	private final IGGSDKConstant.IGGLoginType loginType;
	private final boolean hasBind;
	private final HashMap<String, Object> extra = new HashMap<String, Object>();

	IGGAccountSession(String iggId, String accesskey, IGGSDKConstant.IGGLoginType loginType, boolean hasBind, String email) {
		this.iggId = iggId;
		this.accesskey = accesskey;
		this.loginType = loginType;
		this.hasBind = hasBind;
		if (loginType == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY) {
			extra.put("email", email);
		}
	}

	public String getIGGId() { return iggId; }
	public String getAccesskey() { return accesskey; }
	public boolean isValid() { return iggId != null && accesskey != null; }
	public boolean isHasBind() { return hasBind; }
	public IGGSDKConstant.IGGLoginType getLoginType() { return loginType; }
	public HashMap<String, Object> getExtra() { return extra; }
}
