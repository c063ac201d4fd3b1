/*
 * Checks that page links open either in the plugin's IGGWebView activity, which gets the URL in
 * the "Url" extra, or in the browser through ACTION_VIEW. Support links must carry the game id and
 * the logged-in guest's IGG id or access key. IGGWebView is launched from the captured intent to
 * check its settings and back handling.
 */
package com.syvitia.iggsdkbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class WebPageJobsTest extends PluginTestBase {

	@Test
	public void webPageOpensInIGGWebViewOrTheBrowser() {
		// The one-argument form opens IGGWebView. Passing false instead sends the URL to the
		// browser.
		plugin.LoadWebView("http://page.example/one");
		Intent intent = nextActivity();
		assertEquals(IGGWebView.class.getName(), intent.getComponent().getClassName());
		IGGWebView page = Robolectric.buildActivity(IGGWebView.class, intent).setup().get();
		WebView web = page.mWebview;
		assertEquals("http://page.example/one", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(web).getWebViewClient());

		plugin.LoadWebView("http://page.example/two", false);
		Intent browser = nextActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://page.example/two", browser.getDataString());
	}

	@Test
	public void backGoesBackInThePageHistoryBeforeClosing() {
		Intent intent = new Intent(app, IGGWebView.class).putExtra("Url", "http://page.example/one");
		IGGWebView page = Robolectric.buildActivity(IGGWebView.class, intent).setup().get();
		// Two entries give one step back. The first back goes back in history and the second
		// finishes the activity.
		shadowOf(page.mWebview).pushEntryToHistory("http://page.example/one");
		shadowOf(page.mWebview).pushEntryToHistory("http://page.example/link");
		page.onBackPressed();
		assertEquals(1, shadowOf(page.mWebview).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	private String opened() {
		Intent intent = nextActivity();
		// Browser intents have no component and carry the URL as data. IGGWebView intents name the
		// class and carry the Url extra. The prefix shows which way a link opened.
		return intent.getComponent() == null ? "browser " + intent.getDataString() : intent.getStringExtra("Url");
	}

	@Test
	public void supportLinksOpenTheirPages() {
		String iggId = guestLogin();
		String session = "g_id=YOUR_GAME_ID&iggid=" + iggId;
		plugin.SupportLiveOnLogin();
		assertEquals("http://support.game-publisher.example/livechat?" + session, opened());
		plugin.SupportLiveOnShop();
		assertEquals("http://support.game-publisher.example/livechat/payment?" + session, opened());
		// false sends the shop link to the browser, and true keeps the in-app view, as the
		// no-argument form does.
		plugin.SupportLiveOnShop(false);
		assertEquals("browser http://support.game-publisher.example/livechat/payment?" + session, opened());
		plugin.SupportLiveOnLogin(true);
		assertEquals("http://support.game-publisher.example/livechat?" + session, opened());
		plugin.ForumLink();
		assertEquals("http://forum.game-publisher.example/?g_id=YOUR_GAME_ID", opened());
		plugin.SendTicket();
		assertEquals("http://support.game-publisher.example/ticket?" + session, opened());
		plugin.TermsofService();
		assertEquals("http://www.game-publisher.example/member/agreement.php", opened());
		plugin.PrivacyPolicy();
		assertEquals("http://www.game-publisher.example/about/privacy_policy.php", opened());
		plugin.ThirdPartPayment();
		// The second semicolon field of the guest login text is the key the shop link is signed
		// with.
		String accessKey = unity("GuestLoginSuccessfulCallBack").get(0).split(";")[1];
		assertEquals("https://cog-snd.game-publisher.example/shop.php?g_id=YOUR_GAME_ID&signed_key=" + accessKey, opened());
	}

	@Test
	public void likesOpenThePageAndTellUnity() {
		plugin.InitIggData();
		plugin.FacebookLike();
		assertEquals("https://www.facebook.com/ExampleGamePage", opened());
		plugin.YoutubeLike();
		assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", opened());
		plugin.TwitterLike();
		assertEquals("https://twitter.com/ExampleGamePage", opened());
		// Each like callback reaches Unity once, with an empty text.
		assertEquals(Arrays.asList(""), unity("FacebookLikeCallBack"));
		assertEquals(Arrays.asList(""), unity("YoutubeLikeCallBack"));
		assertEquals(Arrays.asList(""), unity("TwitterLikeCallBack"));
		// Before any login the shop opens with no signed key.
		plugin.ThirdPartPayment();
		assertEquals("https://cog-snd.game-publisher.example/shop.php?g_id=YOUR_GAME_ID&signed_key=", opened());
	}
}
