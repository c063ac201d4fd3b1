// Stand-in for the publisher's SDK: its constants.
package com.syvitia.sdk;

public class IGGSDKConstant {
	public enum IGGIDC { SND, TW, SG, NL }
	public enum IGGPlatform { IGG }
	public enum IGGFamily { IGG }
	public enum IGGLoginType { GUEST, GOOGLE_PLAY }
	public enum IGGAppSource { REMOTE, LOCAL }
	public enum IGGAppConfigContentFormat { DEFAULT }
}
