// Stand-in for the publisher's SDK: an app config as its config service delivers it.
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant;

public class IGGAppConfig {
	private String rawString;
	private int id;
	private IGGSDKConstant.IGGAppSource source;
	private String updateAt;

	public String getRawString() { return rawString; }
	public void setRawString(String rawString) { this.rawString = rawString; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public IGGSDKConstant.IGGAppSource getSource() { return source; }
	public void setSource(IGGSDKConstant.IGGAppSource source) { this.source = source; }
	public String getUpdateAt() { return updateAt; }
	public void setUpdateAt(String updateAt) { this.updateAt = updateAt; }
}
