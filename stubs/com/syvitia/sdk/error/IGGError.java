// Stand-in for the publisher's SDK: its error value, the same as this project's ExceptionError.
package com.syvitia.sdk.error;

import com.syvitia.iggsdkbusiness.ExceptionError;

public class IGGError extends ExceptionError {
	public IGGError(Type type, Exception originalException) {
		super(type, originalException);
	}

	private static IGGError described(Type type, Exception originalException, String description, Object userData) {
		IGGError error = new IGGError(type, originalException);
		error.addtionalDescription = description;
		error.userData = userData;
		return error;
	}

	public static IGGError NoneError() { return new IGGError(Type.NONE, null); }
	public static IGGError systemError(Exception e) { return new IGGError(Type.SYSTEM, e); }
	public static IGGError remoteError(Exception e) { return new IGGError(Type.REMOTE, e); }
	public static IGGError remoteError(Exception e, String description) { return described(Type.REMOTE, e, description, null); }
	public static IGGError businessError(Exception e, String description, Object userData) { return described(Type.BUSINESS, e, description, userData); }
}
