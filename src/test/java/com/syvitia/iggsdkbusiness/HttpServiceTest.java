/*
 * Tests HttpService, HttpsService and the two app-config helpers against local servers. start
 * records every request by path in seen before replying, and each listener lambda stores its
 * arguments by name in got through put. Because await waits for a name, a test can fire several
 * requests first and check the results afterwards in any order. raw holds a plain ServerSocket for
 * cases that need control below HTTP, and closeRaw closes it after each test.
 */
package com.syvitia.iggsdkbusiness;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpHandler;
import com.syvitia.sdk.IGGSDKConstant.IGGAppSource;
import com.syvitia.sdk.service.IGGAppConfig;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpServiceTest extends PluginTestBase {
	/** CGI bodies carry 32 characters after the JSON, which the code cuts off. */
	private static final String PAD = "0123456789abcdef0123456789abcdef";
	/**
	 * Uploaded and downloaded, then compared byte for byte.
	 */
	private static final byte[] DATA = { 0, 1, (byte) 0xFE, 'z' };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/** What the server got, by path. */
	private final Map<String, Req> seen = new ConcurrentHashMap<>();
	/** What each listener got, by name. */
	private final Map<String, Object[]> got = new ConcurrentHashMap<>();
	private ServerSocket raw;

	/**
	 * One captured request: method, raw query, the Content-Type and X-Token headers, and the body.
	 */
	private static class Req {
		String method, query, type, token, body;
	}

	@After
	public void closeRaw() throws IOException {
		if (raw != null) {
			raw.close();
		}
	}

	/**
	 * The request is stored before reply runs, so a second request to the same path replaces the
	 * first. The returned base URL uses the port the started server reports.
	 */
	private String start(HttpHandler reply) throws IOException {
		return "http://localhost:" + serve(0, ex -> {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.query = ex.getRequestURI().getRawQuery();
			r.type = ex.getRequestHeaders().getFirst("Content-Type");
			r.token = ex.getRequestHeaders().getFirst("X-Token");
			// The body's bytes as ISO-8859-1 text, so binary parts survive.
			r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			seen.put(ex.getRequestURI().getPath(), r);
			reply.handle(ex);
		}).getAddress().getPort();
	}

	/**
	 * A later call with the same name overwrites the earlier arguments.
	 */
	private void put(String name, Object... values) {
		got.put(name, values);
	}

	private Object[] await(String name) {
		settle(() -> got.containsKey(name));
		return got.get(name);
	}

	private static HashMap<String, String> map(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}

	/**
	 * Matches the name regardless of case and returns null when the header is absent.
	 */
	private static String echo(Object headers) {
		for (Header h : (Header[]) headers) {
			if (h.getName().equalsIgnoreCase("X-Echo")) {
				return h.getValue();
			}
		}
		return null;
	}

	/**
	 * For the listeners that report an error, their first argument is this ExceptionError.
	 */
	private static ExceptionError error(Object[] result) {
		return (ExceptionError) result[0];
	}

	@Test
	public void getMergesTheUrlQueryWithTheParametersAndHeaderFormsHandBackResponseHeaders() throws Exception {
		String base = start(ex -> {
			ex.getResponseHeaders().set("X-Echo", "hi");
			String path = ex.getRequestURI().getPath();
			answer(ex, path.equals("/missing") ? 404 : 200, "text/plain", "body " + path);
		});
		HttpService http = new HttpService();
		// The casts choose between overloads. The general form hands back the status code; the
		// headers form hands back the response headers.
		http.getRequest(base + "/general?a=1", map("b", "2"), (HttpService.GeneralRequestListener) (e, s, b) -> put("general", e, s, b));
		http.getRequest(base + "/headers?a=1", map("b", "2"), (HttpService.HeadersRequestListener) (e, h, b) -> put("headers", e, h, b));
		http.getRequest(base + "/plain?c=3", (ok, h, b) -> put("plain", ok, h, b));
		http.getRequest(base + "/missing", 5000, 5000, (ok, h, b) -> put("missing", ok, h, b));

		Object[] r = await("general");
		assertTrue(error(r).isNone());
		assertEquals(200, r[1]);
		assertEquals("body /general", r[2]);
		// The URL's own query comes first, and the parameter map is appended after it.
		assertEquals("a=1&b=2", seen.get("/general").query);
		r = await("headers");
		assertTrue(error(r).isNone());
		assertEquals("hi", echo(r[1]));
		assertEquals("body /headers", r[2]);
		assertEquals("a=1&b=2", seen.get("/headers").query);
		assertArrayEquals(new Object[] { true, "hi", "body /plain" }, new Object[] { await("plain")[0], echo(got.get("plain")[1]), got.get("plain")[2] });
		assertEquals("c=3", seen.get("/plain").query);
		// The flag forms never look at the status, so a 404 still counts as success.
		assertArrayEquals(new Object[] { true, "body /missing" }, new Object[] { await("missing")[0], got.get("missing")[2] });

		// A server that takes the connection and never answers: the load timeout ends the wait.
		raw = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// raw never calls accept, but the connection still completes through its backlog of 50. No
		// connect step stalls, so only the 300 ms wait can end the request.
		http.getRequest("http://localhost:" + raw.getLocalPort() + "/", 20000, 300, (ok, h, b) -> put("silent", ok, h, b));
		assertEquals(false, await("silent")[0]);
	}

	@Test
	public void postSendsAUrlEncodedFormAndHttpsServiceSendsTheGivenHeaders() throws Exception {
		String base = start(ex -> answer(ex, 200, "text/plain", "got " + ex.getRequestURI().getPath()));
		// "a b&c" is sent as a+b%26c: the space becomes a plus and the ampersand is escaped.
		new HttpService().postRequest(base + "/post", map("q", "a b&c"), (e, s, b) -> put("post", e, s, b));
		HttpsService https = new HttpsService();
		// HttpsService takes a header map before the parameters, and here it talks to the same
		// plain http server.
		https.getRequest(base + "/sget?a=1", map("X-Token", "t1"), map("b", "2"), (e, s, b) -> put("sget", e, s, b));
		https.postRequest(base + "/spost", map("X-Token", "t2"), map("q", "a b&c"), (e, s, b) -> put("spost", e, s, b));

		// Each name equals its path, so the body must be "got /" plus the name.
		for (String name : new String[] { "post", "sget", "spost" }) {
			Object[] r = await(name);
			assertTrue(name, error(r).isNone());
			assertEquals(200, r[1]);
			assertEquals("got /" + name, r[2]);
		}
		assertEquals("POST", seen.get("/post").method);
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", seen.get("/post").type);
		assertEquals("q=a+b%26c", seen.get("/post").body);
		assertEquals("GET", seen.get("/sget").method);
		assertEquals("a=1&b=2", seen.get("/sget").query);
		assertEquals("t1", seen.get("/sget").token);
		assertEquals("POST", seen.get("/spost").method);
		assertEquals("q=a+b%26c", seen.get("/spost").body);
		assertEquals("t2", seen.get("/spost").token);
	}

	@Test
	public void cgiRequestReportsEachFailureAndTheFlatOrNestedResult() throws Exception {
		// Columns are path, expected error type and body. /down has a valid body but a 500 status,
		// so only the status makes it fail. /short is 15 characters with no PAD. /biz has errCode
		// 7. /flat and /nested differ in whether result holds the data directly or under key 0.
		String[][] cases = { { "/down", "REMOTE", "{\"errCode\":\"0\",\"result\":{\"0\":{}}}" + PAD }, { "/short", "REMOTE", "{\"errCode\":\"0\"}" },
				{ "/biz", "BUSINESS", "{\"errCode\":\"7\",\"result\":{}}" + PAD }, { "/flat", "NONE", "{\"errCode\":\"0\",\"result\":{\"k\":\"flat\"}}" + PAD },
				{ "/nested", "NONE", "{\"errCode\":\"0\",\"result\":{\"0\":{\"k\":\"nested\"}}}" + PAD } };
		HashMap<String, String> bodies = new HashMap<String, String>();
		for (String[] c : cases) {
			bodies.put(c[0], c[2]);
		}
		String base = start(ex -> {
			String path = ex.getRequestURI().getPath();
			answer(ex, path.equals("/down") ? 500 : 200, "text/plain", bodies.get(path));
		});
		HttpService http = new HttpService();
		for (String[] c : cases) {
			HttpService.CGIRequestListener listener = (e, r, s) -> put(c[0], e, r, s);
			// Only /flat goes through CGIRequestForFlatStruct, which returns result itself instead
			// of result["0"].
			if (c[0].equals("/flat")) {
				http.CGIRequestForFlatStruct(base + c[0], null, listener);
			} else {
				http.CGIRequest(base + c[0], null, listener);
			}
			assertEquals(c[0], ExceptionError.Type.valueOf(c[1]), error(await(c[0])).getType());
			// The listener always gets the body as sent, trailing characters included.
			assertEquals(c[2], got.get(c[0])[2]);
			// Both CGI forms send a POST, even with null parameters.
			assertEquals("POST", seen.get(c[0]).method);
		}
		assertNull(got.get("/down")[1]);
		assertTrue(error(got.get("/down")).addtionalDescription.contains("500"));
		assertNull(got.get("/short")[1]);
		assertEquals("The length of response content is invalid. Actual length is: 15", error(got.get("/short")).addtionalDescription);
		assertNull(got.get("/biz")[1]);
		assertEquals("API error occured with code: 7", error(got.get("/biz")).addtionalDescription);
		// A business error carries the parsed response in userData.
		assertEquals("7", ((JSONObject) error(got.get("/biz")).userData).getString("errCode"));
		assertEquals("flat", ((JSONObject) got.get("/flat")[1]).getString("k"));
		assertEquals("nested", ((JSONObject) got.get("/nested")[1]).getString("k"));
	}

	@Test
	public void downloadWritesOnlyOctetStreamsToPathAndFileName() throws Exception {
		String base = start(ex -> {
			if (ex.getRequestURI().getPath().equals("/bare")) {
				// A length of -1 sends the headers with no body and no Content-Type.
				ex.sendResponseHeaders(200, -1);
				return;
			}
			if (!ex.getRequestURI().getPath().equals("/bin")) {
				answer(ex, 200, "text/html", "<html></html>");
				return;
			}
			// /bin alone declares application/octet-stream.
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, DATA.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(DATA);
			}
		});
		// The packs folder does not exist yet, so the download has to create it before it can
		// write pack.dat.
		String folder = tmp.getRoot() + "/packs";
		HttpService http = new HttpService();
		http.DownloadFileRequest(base + "/bin", "pack.dat", folder, (e, s, f) -> put("bin", e, s, f));
		http.DownloadFileRequest(base + "/page", "page.dat", folder, (e, s, f) -> put("page", e, s, f));

		Object[] r = await("bin");
		assertTrue(error(r).isNone());
		assertEquals("success", r[1]);
		assertEquals(new File(folder, "pack.dat"), r[2]);
		assertArrayEquals(DATA, Files.readAllBytes(((File) r[2]).toPath()));
		r = await("page");
		// A response that isn't an octet stream is not an error: the status text names the content
		// type, and no file is written.
		assertTrue(error(r).isNone());
		assertEquals("download file failed,ContentType:text/html", r[1]);
		assertNull(r[2]);
		assertFalse(new File(folder, "page.dat").exists());
		// No content type at all is no octet stream either.
		http.DownloadFileRequest(base + "/bare", "bare.dat", folder, (e, s, f) -> put("bare", e, s, f));
		assertNull(await("bare")[2]);
	}

	@Test
	public void postFileSendsTheFileAndParametersAsMultipartOrASystemErrorWhenMissing() throws Exception {
		File photo = tmp.newFile("photo.jpg");
		Files.write(photo.toPath(), DATA);
		String base = start(ex -> answer(ex, 201, "text/plain", "stored"));
		HttpService http = new HttpService();
		// The file part must carry the given name renamed.bin under the field upload. note goes in
		// a part of its own.
		http.postFileRequest(base + "/up", photo.getPath(), "renamed.bin", "upload", map("note", "hi there"), (e, s, b) -> put("up", e, s, b));
		// A missing file gives a SYSTEM error with status 0 and a null body.
		http.postFileRequest(base + "/gone", tmp.getRoot() + "/none.jpg", "x.bin", "upload", null, (e, s, b) -> put("gone", e, s, b));

		Object[] r = await("up");
		assertTrue(error(r).isNone());
		assertEquals(201, r[1]);
		assertEquals("stored", r[2]);
		String contentType = seen.get("/up").type;
		// Captures the boundary up to any following semicolon.
		Matcher boundary = Pattern.compile("^multipart/form-data; boundary=([^;]+)").matcher(contentType);
		assertTrue(contentType, boundary.find());
		String file = null, note = null;
		for (String part : seen.get("/up").body.split(Pattern.quote("--" + boundary.group(1)))) {
			file = part.contains("name=\"upload\"; filename=\"renamed.bin\"") ? part : file;
			note = part.contains("name=\"note\"") ? part : note;
		}
		// Each part ends with a blank line, its content, and then CRLF. Decoding DATA as
		// ISO-8859-1 matches how start stored the body, so the bytes compare one to one.
		assertTrue(file, file.endsWith("\r\n\r\n" + new String(DATA, StandardCharsets.ISO_8859_1) + "\r\n"));
		assertTrue(note, note.endsWith("\r\n\r\nhi there\r\n"));

		r = await("gone");
		assertEquals(0, r[1]);
		assertNull(r[2]);
		assertEquals(ExceptionError.Type.SYSTEM, error(r).getType());
		assertTrue(error(r).isOccurred());
	}

	@Test
	public void appConfigHelpersTurnTheIggHeadersIntoAConfigOrAnswerFalse() throws Exception {
		// A raw server, since HttpServer would send the names as X-igg-id and the helpers match them exactly.
		raw = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Handles one connection at a time. The path in the request line, such as /local, gives
		// the source "local". The headers are skipped up to the blank line. The reply sends the
		// IGG headers and the body "config from local".
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket s = raw.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					String source = in.readLine().split(" ")[1].substring(1), body = "config from " + source;
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					}
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nX-IGG-Id: 42\r\nX-IGG-Source: " + source + "\r\nX-IGG-Updated-At: 2015-06-01 10:00\r\n"
							+ "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					// accept fails once closeRaw closes the socket, and that failure ends the
					// thread.
					return;
				}
			}
		});
		// As a daemon, a thread still blocked in accept can't keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		String base = "http://localhost:" + raw.getLocalPort();
		int dead;
		// Opening and closing a socket leaves a port with nothing listening, so requests to dead
		// fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			dead = closed.getLocalPort();
		}
		new HttpServiceHelper().load(base + "/local", (ok, c) -> put("local", ok, c));
		new HttpServiceHelper().loadHttps(base + "/rescue", (ok, c) -> put("rescue", ok, c));
		new HttpsServiceHelper().load(base + "/remote", (ok, c) -> put("remote", ok, c));
		new HttpServiceHelper().load("http://localhost:" + dead + "/x", (ok, c) -> put("failed", ok, c));
		List<Boolean> answers = new ArrayList<Boolean>();
		// The unreachable URL comes first in the list, before the working one.
		new HttpServiceHelper().load(new String[] { "http://localhost:" + dead + "/x", base + "/local" }, (ok, c) -> answers.add(ok));

		IGGAppSource[] sources = { IGGAppSource.LOCAL, IGGAppSource.REMOTE, IGGAppSource.REMOTE };
		String[] names = { "local", "rescue", "remote" };
		// HttpServiceHelper.load must give LOCAL, while its loadHttps and HttpsServiceHelper.load
		// give REMOTE. The body becomes the raw string in each case.
		for (int i = 0; i < 3; i++) {
			Object[] r = await(names[i]);
			IGGAppConfig config = (IGGAppConfig) r[1];
			assertEquals(true, r[0]);
			assertEquals(42, config.getId());
			assertEquals(sources[i], config.getSource());
			assertEquals("2015-06-01 10:00", config.getUpdateAt());
			assertEquals("config from " + names[i], config.getRawString());
		}
		assertArrayEquals(new Object[] { false, null }, await("failed"));
		// A list answers once: with the first config that loads, not with a failure before it.
		settle(() -> answers.contains(true));
		assertEquals(Arrays.asList(true), answers);
	}
}
