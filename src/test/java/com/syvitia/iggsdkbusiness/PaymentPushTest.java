/*
 * Runs the plugin's payment and push paths as Unity calls them. A loopback server serves a
 * one-item list and a guest logs in. The tests then check the product list text, the purchase
 * activity started for result, and what the replayed activity result sends to Unity. Push tests
 * send a receive broadcast and run the intent service it starts by hand. They check the
 * notification, and that closing push stops later callbacks.
 */
package com.syvitia.iggsdkbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syvitia.sdk.payment.IGGPayment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;

public class PaymentPushTest extends PluginTestBase {

	/**
	 * GetProductList turns this item into pc_/pcc_ keys. Every value becomes a string and USD is
	 * added as the currency, as the first test expects.
	 */
	private static final String ITEMS = "[{\"id\":1001,\"title\":\"60 Gold\",\"flag\":\"hot\",\"free_point\":5,\"point\":60,\"price\":0.99,\"memo\":\"m\"}]";

	private void serveItems() throws Exception {
		// Port 0 lets the OS pick a free port. The bound port is read back so the property points
		// at this server.
		int port = serve(0, exchange -> answer(exchange, 200, "application/json", ITEMS)).getAddress().getPort();
		System.setProperty("iggsdk.payment.items", "http://localhost:" + port + "/items");
	}

	private ShadowActivity.IntentForResult buy(String id) {
		plugin.BuyProduct(id);
		later();
		return shadowOf(plugin).getNextStartedActivityForResult();
	}

	@Test
	public void productListAndAnUnpaidPurchase() throws Exception {
		serveItems();
		guestLogin();
		// Buying before GetProductList has run fails with the billing-not-supported text. After
		// the list loads, IsPaymentReady is true.
		plugin.BuyProduct("1001");
		assertEquals("Billing not supported at this device.", awaitUnity("preparingPaymentFailedCallBack"));
		plugin.GetProductList();
		assertEquals("[{\"pc_id\":\"1001\",\"pc_name\":\"60 Gold\",\"pcc_price_usd\":\"0.99\",\"pcc_currency\":\"USD\",\"pc_flag\":\"hot\","
				+ "\"pc_free_point\":\"5\",\"pc_point\":\"60\",\"pcc_memo\":\"m\"}]", awaitUnity("getProductCallBack"));
		assertTrue(plugin.IsPaymentReady());

		ShadowActivity.IntentForResult purchase = buy("1001");
		assertEquals(53714, purchase.requestCode);
		assertEquals("1001", purchase.intent.getStringExtra("sku"));
		// Replays the result with the same request code the plugin used. Payment was left unpaid
		// in launch(), so the purchase fails and no success callback comes.
		plugin.onActivityResult(53714, IGGSDKPlugin.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("Your Gold purchase was unable to be processed. Please try again later!"), unity("payFailedCallBack"));
		assertTrue(unity("paySuccessCallBack").isEmpty());
	}

	@Test
	public void aPaidPurchaseIsReportedAndTrackedAtTheItemsUsdPrice() throws Exception {
		serveItems();
		guestLogin();
		plugin.GetProductList();
		awaitUnity("getProductCallBack");
		// Marks purchases as paid. The same replay now reports the SKU and tracks af_purchase at
		// the item's 0.99 USD.
		IGGPayment.setPaysForTests(true);
		buy("1001");
		plugin.onActivityResult(53714, IGGSDKPlugin.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("1001"), unity("paySuccessCallBack"));
		assertTrue(logs("AppsFlyer").toString(), logs("AppsFlyer").contains(
				"trackEvent af_purchase {af_content_id=1001, af_content_type=inapp, af_currency=USD, af_revenue=0.99}"));
	}

	@Test
	public void withoutTheItemsTheProductListIsEmpty() {
		guestLogin();
		plugin.GetProductList();
		// No items property is set, so the list comes back as an empty text.
		assertEquals("", awaitUnity("getProductCallBack"));
	}

	@Test
	public void aPushAfterLoginIsShownAndReachesUnityUntilClosed() {
		guestLogin();
		plugin.OpenPushNotification();
		later();
		push("hello");
		assertEquals("Pushnotification tips：hello", awaitUnity("GCMRegisterSuccessfulCallBack"));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Brave Quest", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getResources().getIdentifier("ic_launcher", "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
		// The wake lock taken for the push must be released once it is handled.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		plugin.ClosePushNotification();
		later();
		push("again");
		later();
		// After ClosePushNotification the second push still reaches the service, but not Unity, so
		// the callback list keeps one entry.
		assertEquals(1, unity("GCMRegisterSuccessfulCallBack").size());
	}

	/**
	 * Robolectric only records started services. The helper checks that GCMIntentService was the
	 * one started, then runs its handleIntent directly.
	 */
	private void push(String message) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", message));
		later();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
	}

	@Test
	public void pushBeforeTheIggPlatformIsSetFails() {
		// Without a guest login the platform is not set, so opening push fails at once.
		plugin.OpenPushNotification();
		assertEquals("GCM推送服务针对的必须是IGG平台，否则不能用", awaitUnity("GCMRegisterFailedCallBack"));
	}
}
