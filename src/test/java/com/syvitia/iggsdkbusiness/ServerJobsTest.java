/*
 * Checks the plugin's calls to game servers: user-behaviour reports over HTTP, and game and event
 * configs. Each succeeds against a loopback server and fails when nothing answers. The servers
 * bind fixed ports, 8088 and 443, because the plugin's hosts resolve to loopback.
 */
package com.syvitia.iggsdkbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.syvitia.util.MD5;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The code's .example hosts reach these loopback servers through src/test/hosts. */
public class ServerJobsTest extends PluginTestBase {

	@Test
	public void userBehaviourIsSentToTheIdcsUserviewAddress() throws Exception {
		final AtomicReference<String> query = new AtomicReference<String>();
		serve(8088, exchange -> {
			query.set(exchange.getRequestURI().getQuery());
			answer(exchange, 200, "text/plain", "viewed");
		});
		String iggId = guestLogin();
		// Setting first install to now makes the account count as new, so the query carries
		// newbie=1.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
		plugin.ViewUserBehaviour("3");
		assertEquals("viewed", awaitUnity("ViewUserBehaviourSuccessCallBack"));
		// cookie_id is the MD5 of GetID's device id. session_id is any 32 hex characters.
		assertTrue(query.get(), query.get().matches("game_id=YOUR_GAME_ID&account=" + iggId + "&cookie_id="
				+ new MD5().getMD5ofStr(plugin.GetID()) + "&session_id=[0-9a-f]{32}&newbie=1&step=3"));
	}

	@Test
	public void userBehaviourFailsWhenTheServerIsUnreachable() {
		plugin.InitIggData();
		plugin.ViewUserBehaviour("1");
		assertEquals("0", awaitUnity("ViewUserBehaviourFailedCallBack"));
	}

	@Test
	public void gameAndEventConfigsAreLoadedFromTheirAddresses() throws Exception {
		// Only HTTPS answers: the game's server config is not fetched in the clear.
		serveTls(443, exchange -> answer(exchange, 200, "text/plain",
				exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()));
		System.setProperty("iggsdk.appconfig.address", "https://config.appconf.example");
		plugin.InitIggData();
		// LoadGameConfigSecond goes to the cdn host and the other two go to the address host. The
		// handler echoes Host plus path, so each answer shows where it went.
		plugin.LoadGameConfig();
		plugin.LoadGameConfigSecond();
		plugin.LoadEventConfig();
		assertEquals("config.appconf.example/appconf/YOUR_GAME_ID/server_config", awaitUnity("GameMaintanceCallBackSuccessful"));
		assertEquals("cdn.appconf.example/appconf/YOUR_GAME_ID/server_config", awaitUnity("GameMaintanceCallBackSecondSuccessful"));
		assertEquals("config.appconf.example/appconf/YOUR_GAME_ID/event_config", awaitUnity("EventCarnivalCallBackSuccessful"));
	}

	@Test
	public void configsFailWhenTheHostIsUnreachableOrUnset() {
		plugin.InitIggData();
		// With no address set, this event load fails. After the http address is set nothing
		// listens either: game configs fail with "0" and both event failures with empty text.
		plugin.LoadEventConfig();
		System.setProperty("iggsdk.appconfig.address", "http://config.appconf.example");
		plugin.LoadGameConfig();
		plugin.LoadGameConfigSecond();
		plugin.LoadEventConfig();
		assertEquals("0", awaitUnity("GameMaintanceCallBackFailed"));
		assertEquals("0", awaitUnity("GameMaintanceCallBackSecondFailed"));
		// awaitUnity returns on the first entry, so this waits until both event failures are in.
		settle(() -> unity("EventCarnivalCallBackFailed").size() == 2);
		assertEquals(Arrays.asList("", ""), unity("EventCarnivalCallBackFailed"));
	}
}
