/*
 * Before each test, resets the plug-in's and the SDK's static singletons, the payment switch and
 * the server properties. It then launches IGGSDKPlugin through Robolectric and calls Init(true).
 * After each test it stops every loopback server the test started. Unity messages are read back
 * from the "Unity" log tag. The waiting helpers step the main looper in simulated time and also
 * sleep real time, so background network threads can deliver.
 */
package com.syvitia.iggsdkbusiness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.sdk.IGGURLBundle;
import com.tapjoy.TapjoyConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Launches IGGSDKPlugin as Unity does, and reads what reached Unity and the stand-ins' logs. */
@RunWith(PluginTestBase.Runner.class)
public abstract class PluginTestBase {
	/**
	 * Robolectric, with every Apache HTTP class taken from httpclient (first on the classpath): the
	 * few that android-all holds break its HTTPS.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Keeps org.apache.http out of Robolectric's instrumenting class loader, so those
			// classes load from the plain classpath, where httpclient comes first.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
		}
	}

	protected ActivityController<IGGSDKPlugin> controller;
	protected IGGSDKPlugin plugin;
	protected Application app;
	/**
	 * Every server made through start(), so stopServers can shut all of them down.
	 */
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	@Before
	public void launch() throws Exception {
		// The plug-in's singletons outlive a test; each test starts from none.
		for (Class<?> c : new Class<?>[] { AppsFlyerHelper.class, Login.class, SwitchingGoogleAccount.class,
				ProuductGooglePay.class, GCMRegister.class, IGGUrlHelper.class, IGGAppConfigHelper.class,
				IGGSingleWebView.class, FlurryHelper.class, ChartBoostHelper.class, TapjoyHelper.class,
				TapcashView.class, BindingGoogleAccount.class, IGGSDK.class, IGGURLBundle.class,
				IGGPushNotification.class, IGGAccountSession.class, TapjoyConnect.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only static, non-final fields whose type is the class itself or a subclass are
				// cleared, which is where the singletons are held. Constants and other statics
				// keep their values.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && c.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					// The receiver is null because the field is static.
					f.set(null, null);
				}
			}
		}
		// Purchases start unpaid and Flurry logging off. Tests that need otherwise switch them on
		// themselves.
		IGGPayment.setPaysForTests(false);
		IGGSDKPlugin.FlurryShowLog = false;
		// These properties point the plugin at test servers. Clearing them means each test opts in
		// with System.setProperty.
		for (String p : new String[] { "iggsdk.payment.items", "iggsdk.appconfig.address", "iggsdk.appconfig.cdn" }) {
			System.clearProperty(p);
		}
		app = RuntimeEnvironment.getApplication();
		// setup runs create, start, postCreate, resume and visible, so the activity is live before
		// Init.
		controller = Robolectric.buildActivity(IGGSDKPlugin.class).setup();
		plugin = controller.get();
		plugin.Init(true);
	}

	@After
	public void stopServers() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
	}

	/** A loopback HTTP server on the port (0: any) whose handler answers every path. */
	protected HttpServer serve(int port, HttpHandler handler) throws IOException {
		return start(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), handler);
	}

	/** The same over HTTPS, with the build's certificate for the config hosts (see pom.xml). */
	protected HttpServer serveTls(int port, HttpHandler handler) throws Exception {
		// The JVM's trust store file also holds the server's key. It serves as the key store here,
		// so the plugin trusts the certificate this server presents.
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only key managers are given. Null trust managers and a null random source take the JDK
		// defaults.
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		return start(server, handler);
	}

	private HttpServer start(HttpServer server, HttpHandler handler) {
		// Context "/" matches every path, so one handler answers all requests.
		server.createContext("/", handler);
		server.start();
		servers.add(server);
		return server;
	}

	protected static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		// The length is the UTF-8 byte count, not the character count, so non-ASCII bodies arrive
		// whole. Closing the stream ends the exchange.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs the main looper, past the plug-in's one-second delays, until done or ten seconds pass. */
	protected void settle(BooleanSupplier done) {
		// Up to 200 rounds, each 100 ms of simulated time plus 50 ms of real sleep. That is at
		// most 20 s simulated and 10 s real, so the plugin's timers and its threads both get to
		// run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// If the condition never held, the test fails here instead of going on.
		assertTrue("timed out", done.getAsBoolean());
	}

	protected void later() {
		// 1100 ms of simulated time passes the one-second delays. No real time passes, so work on
		// other threads may not be done yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** The texts that reached Unity's object and method, in order. */
	protected static List<String> sent(String object, String method) {
		List<String> texts = new ArrayList<String>();
		// Messages to Unity are logged as "object/method: text". Matching on the prefix keeps only
		// the text.
		String prefix = object + "/" + method + ": ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				texts.add(item.msg.substring(prefix.length()));
			}
		}
		return texts;
	}

	protected static List<String> unity(String method) {
		return sent("IGGGameSDK", method);
	}

	/** Waits for the callback to reach Unity and gives its latest text. */
	protected String awaitUnity(final String method) {
		settle(() -> !unity(method).isEmpty());
		List<String> texts = unity(method);
		// Takes the latest entry, since a callback may arrive more than once in a test.
		return texts.get(texts.size() - 1);
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected void addGoogleAccount(String email) {
		shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
	}

	protected Intent nextActivity() {
		return shadowOf(plugin).getNextStartedActivity();
	}

	/** Sets up the publisher SDK and logs in the device's guest; gives the guest's IGG id. */
	protected String guestLogin() {
		plugin.InitIggData();
		plugin.GeustLogin();
		// The success text is semicolon-separated. Field 0 is the IGG id, and field 1 is used by
		// the shop link as the signed key.
		return awaitUnity("GuestLoginSuccessfulCallBack").split(";")[0];
	}
}
