// Stand-in for the publisher's SDK: the support pages of the game, on the publisher's .example hosts.
package com.syvitia.sdk;

import com.syvitia.sdk.account.IGGAccountSession;

public class IGGURLBundle {
	private static IGGURLBundle instance;

	public static IGGURLBundle sharedInstance() {
		if (instance == null) {
			instance = new IGGURLBundle();
		}
		return instance;
	}

	private String page(String path) {
		String url = "http://support.game-publisher.example/" + path + "?g_id=" + IGGSDK.sharedInstance().getGameId();
		IGGAccountSession session = IGGAccountSession.currentSession;
		return session != null ? url + "&iggid=" + session.getIGGId() : url;
	}

	public String forumURL() { return "http://forum.game-publisher.example/?g_id=" + IGGSDK.sharedInstance().getGameId(); }
	public String livechatURL() { return page("livechat"); }
	public String paymentLivechatURL() { return page("livechat/payment"); }
	public String serviceURL() { return page("ticket"); }
}
