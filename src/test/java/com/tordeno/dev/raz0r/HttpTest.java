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
import com.tordeno.dev.dozer2.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
	private static final int GET = 1;
	private static final int POST = 2;

	private MainActivity activity;
	private HttpServer server;
	private String base;
	private volatile HttpExchange seen;
	private volatile byte[] seenBody;

	@Before
	public void launch() throws IOException
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hello", exchange -> respond(exchange, 200, "text/plain", "hello".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/missing", exchange -> respond(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/photo", exchange -> {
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
	}

	private void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		seenBody = exchange.getRequestBody().readAllBytes();
		seen = exchange;
		exchange.getResponseHeaders().set("Content-Type", type);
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

		Engine.await("HttpRequestResult(42, 200, text/plain, hello, 5)");
		assertEquals("GET", seen.getRequestMethod());
		assertEquals("dozer2/7", seen.getRequestHeaders().getFirst("User-Agent"));
		assertEquals("dozer2", seen.getRequestHeaders().getFirst("X-Game"));
	}

	@Test
	public void aPostSendsItsOneBodyOrItsBytes()
	{
		Object request = RZHttpRequest.allocate(POST, base + "/hello");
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
		assertArrayEquals(new byte[] {1, 2, 3}, seenBody);
	}

	@Test
	public void anErrorStatusOrNoServerIsReported() throws IOException
	{
		RZHttpRequest.execute(activity, RZHttpRequest.allocate(GET, base + "/missing"), 3L, false, false);
		Engine.await("HttpRequestResult(3, 404, , no such page, 12)");

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		RZHttpRequest.execute(activity, RZHttpRequest.allocate(GET, "http://127.0.0.1:" + closedPort + "/"), 4L, false, false);
		Engine.await("HttpRequestResult(4, 0, , null, 0)");
	}

	@Test
	public void badRequestsAreRefused()
	{
		assertNull(RZHttpRequest.allocate(9, base + "/hello"));
		Object request = RZHttpRequest.allocate(GET, base + "/hello");
		assertFalse(RZHttpRequest.addHeader(request, "", "value"));
		assertFalse(RZHttpRequest.addHeader(request, "X-Game", ""));
		assertFalse(RZHttpRequest.setUserAgent(request, ""));
		assertFalse(RZHttpRequest.setBody("not a request", "coins=10"));
	}

	@Test
	public void aPhotoIsCroppedScaledCachedAndRecorded()
	{
		String cache = activity.getCacheDir().getPath();
		RZCachedUrlImage.requestImage(77L, activity, base + "/photo", cache, "avatar:ann", "ann");
		String path = cache + "/" + "avatar:ann".hashCode() + ".png";
		Engine.await("RZ_CachedUrlImage_PhotoRequestResult(77, avatar:ann, true, " + path + ", ann)");

		assertEquals(path, RZCachedUrlImage.getImagePath(activity, "avatar:ann"));
		assertEquals("ann", RZCachedUrlImage.getUserData(activity, "avatar:ann"));
		Bitmap image = BitmapFactory.decodeFile(path);
		assertEquals(128, image.getWidth());
		assertEquals(128, image.getHeight());
		// The photo is sky over grass, two thirds sky: the centred square is three quarters sky.
		assertEquals(0xFF64B5F6, image.getPixel(64, 90));
		assertEquals(0xFF43A047, image.getPixel(64, 100));
	}

	@Test
	public void anUndecodableImageFailsWithNoPath()
	{
		RZCachedUrlImage.requestImage(78L, activity, base + "/hello", activity.getCacheDir().getPath(), "avatar:bob", "bob");
		Engine.await("RZ_CachedUrlImage_PhotoRequestResult(78, avatar:bob, false, , bob)");
		assertEquals("0", RZCachedUrlImage.getImagePath(activity, "avatar:bob"));
	}

	@Test
	public void theUserAgentNamesTheDevice()
	{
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
			Locale.setDefault(locale);
		}
	}
}
