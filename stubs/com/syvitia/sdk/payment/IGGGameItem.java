// Stand-in for the publisher's SDK billing: one of the game's items, read from its JSON
// {"id", "title", "flag", "free_point", "point", "price" (USD), "memo"}.
package com.syvitia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItem {
	private final Integer id;
	private final String title;
	private final String flag;
	private final int freePoint;
	private final int point;
	private final IGGGameItemPurchase purchase;

	IGGGameItem(JSONObject json) throws JSONException {
		id = json.getInt("id");
		title = json.getString("title");
		flag = json.optString("flag");
		freePoint = json.optInt("free_point");
		point = json.getInt("point");
		purchase = new IGGGameItemPurchase(json.getDouble("price"), json.optString("memo"));
	}

	public Integer getId() { return id; }
	public String getTitle() { return title; }
	public String getFlag() { return flag; }
	public int getFreePoint() { return freePoint; }
	public int getPoint() { return point; }
	public IGGGameItemPurchase getPurchase() { return purchase; }
}
