// Stand-in for the publisher's SDK billing: its currencies.
package com.syvitia.sdk.payment;

public class IGGCurrency {
	public enum Currency { USD }
}
