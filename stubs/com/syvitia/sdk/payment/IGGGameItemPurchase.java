// Stand-in for the publisher's SDK billing: an item's price, which is known in USD.
package com.syvitia.sdk.payment;

import java.util.Locale;

public class IGGGameItemPurchase {
	private final double usdPrice;
	private final String memo;
	private IGGCurrency.Currency currency = IGGCurrency.Currency.USD;

	IGGGameItemPurchase(double usdPrice, String memo) {
		this.usdPrice = usdPrice;
		this.memo = memo;
	}

	public void setCurrency(IGGCurrency.Currency currency) { this.currency = currency; }
	public double getPrice() { return usdPrice; }
	public String getFormattedPrice() { return String.format(Locale.US, "%.2f", getPrice()); }
	public String getCurrencyDisplay() { return currency.name(); }
	public String getMemo() { return memo; }
}
