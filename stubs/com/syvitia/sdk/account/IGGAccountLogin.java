// Stand-in for the publisher's SDK sign-in service, which is not rebuilt: accounts live in the
// app's SharedPreferences. An account's IGG id is computed from the guest or the Google email, so
// the same guest always gets the same id, and a Google account bound to an IGG id logs in to it.
package com.syvitia.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.MD5;

import java.util.Arrays;

public class IGGAccountLogin {
	public interface LoginListener {
		void onLoginFinished(IGGAccountSession session);
		void onLocalSessionExpired(boolean isExpired, IGGAccountSession session);
	}

	public interface SwitchLoginListener {
		void onSwitchLoginFinished(IGGAccountSession session, boolean isFirstAuthorize);
	}

	public interface BindListener {
		void onBindFinished(IGGError error, IGGAccountSession session);
	}

	private final SharedPreferences store = IGGSDK.sharedInstance().getApplication()
			.getSharedPreferences("iggsdk_account", Context.MODE_PRIVATE);

	public void loginAsGuest(IGGDeviceGuest guest, LoginListener listener) {
		listener.onLoginFinished(start(accountId("guest:" + guest.getReadableIdentifier()), IGGLoginType.GUEST, null));
	}

	/** Logs in to the stored session; with none stored, the local session has expired. */
	public void login(LoginListener listener) {
		String iggId = store.getString("session_iggid", null);
		if (iggId == null) {
			listener.onLocalSessionExpired(true, null);
			return;
		}
		listener.onLoginFinished(start(iggId, IGGLoginType.valueOf(store.getString("session_type", null)),
				store.getString("session_email", null)));
	}

	public void loginWithGooglePlay(String email, Activity activity, SwitchLoginListener listener) {
		if (!onDevice(email)) {
			listener.onSwitchLoginFinished(null, false);
			return;
		}
		String iggId = store.getString("bind_" + email, accountId("google:" + email));
		listener.onSwitchLoginFinished(start(iggId, IGGLoginType.GOOGLE_PLAY, email), false);
	}

	/** Binds the current session's account to a Google account of this device. */
	public void bindGooglePlay(String email, BindListener listener) {
		IGGAccountSession session = IGGAccountSession.currentSession;
		String boundTo = store.getString("bind_" + email, null);
		String problem = session == null ? "No account has logged in"
				: !onDevice(email) ? email + " is not a Google account of this device"
				: boundTo != null && !boundTo.equals(session.getIGGId()) ? email + " is bound to another account" : null;
		if (problem != null) {
			listener.onBindFinished(IGGError.businessError(null, problem, null), null);
			return;
		}
		store.edit().putString("bind_" + email, session.getIGGId()).putString("bound_" + session.getIGGId(), email).commit();
		listener.onBindFinished(IGGError.NoneError(),
				start(session.getIGGId(), session.getLoginType(), (String) session.getExtra().get("email")));
	}

	private static boolean onDevice(String email) {
		return Arrays.asList(GooglePlay.getLocalRegisteredEmails()).contains(email);
	}

	private static String accountId(String key) {
		return Long.toString(1000000000L + Long.parseLong(new MD5().getMD5ofStr(key).substring(0, 8), 16));
	}

	private IGGAccountSession start(String iggId, IGGLoginType type, String email) {
		store.edit().putString("session_iggid", iggId).putString("session_type", type.name()).putString("session_email", email).commit();
		IGGAccountSession.currentSession = new IGGAccountSession(iggId, new MD5().getMD5ofStr("accesskey:" + iggId), type,
				store.contains("bound_" + iggId), email);
		return IGGAccountSession.currentSession;
	}
}
