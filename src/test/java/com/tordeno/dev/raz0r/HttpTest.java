/*
 * Robolectric tests that drive RZHttpRequest, RZCachedUrlImage and RZHttpUserAgent against real
 * loopback servers. Before each test a MainActivity is built and a com.sun.net.httpserver server
 * starts on a free port; its handlers record the last exchange and request body in volatile
 * fields, which the test thread then checks. A request is built with allocate, adjusted, then
 * executed with a numeric id, and the test waits with Engine.await for the exact callback text
 * that carries that id. HTTPS cases make a throwaway keystore with the JDK's keytool and start
 * extra servers, and stop() shuts these down with the plain one after every test.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tordeno.dev.dozer2.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
	/**
	 * Method codes passed to RZHttpRequest.allocate; any other code, such as 9 in
	 * badRequestsAreRefused, is expected to give null.
	 */
	private static final int GET = 1;
	private static final int POST = 2;

	private MainActivity activity;
	private HttpServer server;
	private String base;
	/**
	 * Written by handler threads of the server and read by the test thread, hence volatile; each
	 * request overwrites the last one.
	 */
	private volatile HttpExchange seen;
	private volatile byte[] seenBody;
	/**
	 * Every HTTPS server started by httpsServer, so that stop() can shut them all down.
	 */
	private final List<HttpServer> httpsServers = new ArrayList<>();

	@Before
	public void launch() throws IOException
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Port 0 lets the system choose a free port, so parallel runs don't clash; the real port
		// is read back for base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hello", exchange -> respond(exchange, 200, "text/plain", "hello".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/missing", exchange -> respond(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/gone", exchange -> {
			// A length of -1 sends the 410 with no body at all, which the engine sees as an empty
			// body of length 0.
			exchange.sendResponseHeaders(410, -1);
			exchange.close();
		});
		server.createContext("/photo", exchange -> {
			// The PNG is read from the test resources on each request and sent whole.
			try (InputStream photo = HttpTest.class.getResourceAsStream("/portrait.png"))
			{
				respond(exchange, 200, "image/png", photo.readAllBytes());
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop()
	{
		server.stop(0);
		for (HttpServer https : httpsServers)
			https.stop(0);
	}

	private void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		// The request body is read before answering, so POST tests can check exactly what the
		// client sent.
		seenBody = exchange.getRequestBody().readAllBytes();
		seen = exchange;
		exchange.getResponseHeaders().set("Content-Type", type);
		// The header carries the exact body length, which the engine reports back as the last
		// field of HttpRequestResult, e.g. 5 for hello.
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Test
	public void aGetCarriesItsHeadersAndItsAnswerReachesTheEngine()
	{
		Object request = RZHttpRequest.allocate(GET, base + "/hello");
		assertTrue(RZHttpRequest.setUserAgent(request, "dozer2/7"));
		assertTrue(RZHttpRequest.addHeader(request, "X-Game", "dozer2"));
		assertTrue(RZHttpRequest.execute(activity, request, 42L, false, false));

		// The callback's fields are the request id, status, content type, body and body length; 42
		// is the id given to execute.
		Engine.await("HttpRequestResult(42, 200, text/plain, hello, 5)");
		assertEquals("GET", seen.getRequestMethod());
		assertEquals("dozer2/7", seen.getRequestHeaders().getFirst("User-Agent"));
		assertEquals("dozer2", seen.getRequestHeaders().getFirst("X-Game"));
	}

	@Test
	public void aPostSendsItsOneBodyOrItsBytes()
	{
		Object request = RZHttpRequest.allocate(POST, base + "/hello");
		// Two string bodies and then bytes are set, yet the server is expected to receive only the
		// first string with a form content type.
		RZHttpRequest.setBody(request, "coins=10");
		RZHttpRequest.setBody(request, "coins=99");
		RZHttpRequest.setBodyBytes(request, new byte[] {1, 2});
		RZHttpRequest.execute(activity, request, 1L, false, false);
		Engine.await("HttpRequestResult(1, 200, text/plain, hello, 5)");
		assertEquals("POST", seen.getRequestMethod());
		assertEquals("application/x-www-form-urlencoded", seen.getRequestHeaders().getFirst("Content-type"));
		assertEquals("coins=10", new String(seenBody, StandardCharsets.UTF_8));

		request = RZHttpRequest.allocate(POST, base + "/hello");
		RZHttpRequest.setBodyBytes(request, new byte[] {1, 2, 3});
		RZHttpRequest.execute(activity, request, 2L, false, false);
		Engine.await("HttpRequestResult(2, 200, text/plain, hello, 5)");
		// A request given only bytes sends them unchanged.
		assertArrayEquals(new byte[] {1, 2, 3}, seenBody);
	}

	@Test
	public void anErrorStatusOrNoServerIsReported() throws IOException
	{
		RZHttpRequest.execute(activity, RZHttpRequest.allocate(GET, base + "/missing"), 3L, false, false);
		// For an error status the content type field comes back empty while the body and its
		// length, 12 for no such page, are still passed on.
		Engine.await("HttpRequestResult(3, 404, , no such page, 12)");
		RZHttpRequest.execute(activity, RZHttpRequest.allocate(GET, base + "/gone"), 5L, false, false);
		Engine.await("HttpRequestResult(5, 410, , , 0)");

		int closedPort;
		// Binding port 0 and closing the socket at once leaves a port that nothing listens on, so
		// the connection is refused.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		RZHttpRequest.execute(activity, RZHttpRequest.allocate(GET, "http://127.0.0.1:" + closedPort + "/"), 4L, false, false);
		// With no connection the status is 0 and the body reads null.
		Engine.await("HttpRequestResult(4, 0, , null, 0)");
	}

	/** Runs a JDK tool and gives what it printed. */
	private static String run(String... command) throws Exception
	{
		// Error output is merged into standard output, and all of it is read before waitFor so the
		// tool can't block on a full pipe; a non-zero exit fails the test with that output as the
		// message.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	/** Starts an HTTPS server on 127.0.0.1 whose own certificate names the given subject alternative name; gives its base and certificate. */
	private String[] httpsServer(String subjectAltName) throws Exception
	{
		File store = File.createTempFile("server", ".p12");
		// createTempFile leaves an empty file, which is not a PKCS12 store, so it is deleted and
		// keytool creates the store itself.
		store.delete();
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=game.invalid", "-ext", "SAN=" + subjectAltName,
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret");
		// The certificate is exported as PEM text, the form the client pins with
		// addSSLCertificate.
		String certificate = run(keytool, "-exportcert", "-rfc", "-alias", "server", "-keystore", store.getPath(), "-storepass", "secret");

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store))
		{
			keys.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// The server needs only its own key; no trust managers are given because the client is not
		// asked for a certificate.
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/hello", exchange -> respond(exchange, 200, "text/plain", "hello".getBytes(StandardCharsets.UTF_8)));
		https.start();
		httpsServers.add(https);
		// Gives {base URL, PEM certificate}; the server is already listening.
		return new String[] {"https://127.0.0.1:" + https.getAddress().getPort(), certificate};
	}

	@Test
	public void aPinnedCertificateIsTrustedOnlyForItsOwnHost() throws Exception
	{
		String[] server = httpsServer("ip:127.0.0.1");
		Object request = RZHttpRequest.allocate(GET, server[0] + "/hello");
		assertTrue(RZHttpRequest.addSSLCertificate(request, server[1]));
		RZHttpRequest.execute(activity, request, 6L, false, false);
		Engine.await("HttpRequestResult(6, 200, text/plain, hello, 5)");

		// Unasked, the engine leaves the hostname check off: a certificate for another host is refused all the same.
		server = httpsServer("dns:game.invalid");
		request = RZHttpRequest.allocate(GET, server[0] + "/hello");
		RZHttpRequest.addSSLCertificate(request, server[1]);
		RZHttpRequest.execute(activity, request, 7L, false, false);
		Engine.await("HttpRequestResult(7, 0, , null, 0)");
	}

	@Test
	public void badRequestsAreRefused()
	{
		// Each of these calls is expected to return false or null rather than throw.
		assertNull(RZHttpRequest.allocate(9, base + "/hello"));
		Object request = RZHttpRequest.allocate(GET, base + "/hello");
		assertFalse(RZHttpRequest.addHeader(request, "", "value"));
		assertFalse(RZHttpRequest.addHeader(request, "X-Game", ""));
		assertFalse(RZHttpRequest.setUserAgent(request, ""));
		// A String is not a request object, so setBody is expected to refuse it.
		assertFalse(RZHttpRequest.setBody("not a request", "coins=10"));
	}

	@Test
	public void aPhotoIsCroppedScaledCachedAndRecorded()
	{
		String cache = activity.getCacheDir().getPath();
		RZCachedUrlImage.requestImage(77L, activity, base + "/photo", cache, "avatar:ann", "ann");
		// The cached file is named after the key's hashCode, so the same key always maps to the
		// same file.
		String path = cache + "/" + "avatar:ann".hashCode() + ".png";
		Engine.await("RZ_CachedUrlImage_PhotoRequestResult(77, avatar:ann, true, " + path + ", ann)");

		assertEquals(path, RZCachedUrlImage.getImagePath(activity, "avatar:ann"));
		assertEquals("ann", RZCachedUrlImage.getUserData(activity, "avatar:ann"));
		Bitmap image = BitmapFactory.decodeFile(path);
		// The photo is cropped to a centred square and scaled to 128 by 128.
		assertEquals(128, image.getWidth());
		assertEquals(128, image.getHeight());
		// The photo is sky over grass, two thirds sky: the centred square is three quarters sky.
		assertEquals(0xFF64B5F6, image.getPixel(64, 90));
		assertEquals(0xFF43A047, image.getPixel(64, 100));
	}

	@Test
	public void anUndecodableImageFailsWithNoPath()
	{
		// /hello serves text, which can't be decoded as an image, so the request fails and no path
		// is recorded.
		RZCachedUrlImage.requestImage(78L, activity, base + "/hello", activity.getCacheDir().getPath(), "avatar:bob", "bob");
		Engine.await("RZ_CachedUrlImage_PhotoRequestResult(78, avatar:bob, false, , bob)");
		// With no recorded image the lookup gives the string 0.
		assertEquals("0", RZCachedUrlImage.getImagePath(activity, "avatar:bob"));
	}

	@Test
	public void theUserAgentNamesTheDevice()
	{
		// ShadowBuild sets the model and release that the user agent reads; Build.DISPLAY is left
		// as Robolectric has it.
		ShadowBuild.setModel("Pixel 9");
		ShadowBuild.setVersionRelease("15");
		Locale locale = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.UK);
			assertEquals("Android 15", RZHttpUserAgent.getOS());
			assertEquals("en_GB", RZHttpUserAgent.getLanguageCode());
			assertEquals("Pixel 9 Build/" + Build.DISPLAY, RZHttpUserAgent.getHardwareId());
		}
		finally
		{
			// The default locale is shared by every test in the JVM, so it is put back even when
			// an assertion fails.
			Locale.setDefault(locale);
		}
	}
}
