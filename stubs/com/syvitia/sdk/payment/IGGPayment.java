// Stand-in for the publisher's SDK billing, which is not rebuilt. It reads the game's items as
// JSON from the address that the system property iggsdk.payment.items names, and opens the
// store's purchase, whose result it answers unpaid: only a test's own call of setPaysForTests
// makes it pay.
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.payment.Purchase;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.FileHelper;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IGGPayment {
	public enum IGGPurchaseFailureType { IGG_GATEWAY, IAB_PURCHASE }

	public interface IGGPurchaseListener {
		void onIGGPurchasePreparingFinished(boolean paid, String iggOrderID);
		void onIGGPurchaseStartingFinished(boolean success);
		void onIGGPurchaseFinished(Purchase purchase);
		void onIGGPurchaseFailed(IGGPurchaseFailureType pointsFailureType, Purchase purchase);
	}

	public interface PaymentItemsListener {
		void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> list);
	}

	public static final int PURCHASE_REQUEST_CODE = 53714;

	private static boolean paysForTests = false;

	/** For tests only: whether the store's answer is paid. */
	public static void setPaysForTests(boolean pays) {
		paysForTests = pays;
	}

	private final Activity activity;
	private final IGGPurchaseListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final IABHelper iabHelper = new IABHelper();
	private boolean available = false;
	private String pendingSku;

	public IGGPayment(Activity activity, String gameId, String iggId, final IGGPurchaseListener listener) {
		this.activity = activity;
		this.listener = listener;
		mainHandler.post(new Runnable() {
			public void run() {
				available = true;
				listener.onIGGPurchasePreparingFinished(true, null);
			}
		});
	}

	public boolean isAvailable() {
		return available;
	}

	public IABHelper getIABHelper() {
		return iabHelper;
	}

	public void loadItems(String platform, final PaymentItemsListener listener) {
		final String address = System.getProperty("iggsdk.payment.items");
		new Thread(new Runnable() {
			public void run() {
				IGGError error = IGGError.NoneError();
				List<IGGGameItem> items = new ArrayList<IGGGameItem>();
				try (InputStream in = new URL(address).openStream()) {
					JSONArray array = new JSONArray(FileHelper.readStream(in));
					for (int i = 0; i < array.length(); i++) {
						items.add(new IGGGameItem(array.getJSONObject(i)));
					}
				} catch (Exception e) {
					error = IGGError.systemError(e);
					items = null;
				}
				final IGGError finalError = error;
				final List<IGGGameItem> finalItems = items;
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onPaymentItemsLoadFinished(finalError, finalItems);
					}
				});
			}
		}).start();
	}

	public void pay(String sku, IGGPaymentPayload payload) {
		pendingSku = sku;
		try {
			activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
					.putExtra("payload", payload.toString()), PURCHASE_REQUEST_CODE);
			listener.onIGGPurchaseStartingFinished(true);
		} catch (ActivityNotFoundException e) {
			listener.onIGGPurchaseStartingFinished(false);
		}
	}

	public class IABHelper {
		/** Answers the store's purchase result; false when the result is not of a pending purchase. */
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode != PURCHASE_REQUEST_CODE || pendingSku == null) {
				return false;
			}
			Purchase purchase = new Purchase("inapp", pendingSku);
			pendingSku = null;
			if (paysForTests && resultCode == Activity.RESULT_OK) {
				listener.onIGGPurchaseFinished(purchase);
			} else {
				listener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, purchase);
			}
			return true;
		}
	}
}
