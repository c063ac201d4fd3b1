// Stand-in for the publisher's SDK billing: a store purchase.
package com.google.payment;

public class Purchase {
	private final String itemType;
	private final String sku;

	public Purchase(String itemType, String sku) {
		this.itemType = itemType;
		this.sku = sku;
	}

	public String getSku() { return sku; }
	public String getItemType() { return itemType; }
}
