package com.qualara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.qualara.sdk.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdServerClientTest {
	/**
	 * Robolectric's application context, whose shared preferences clientFor writes before each
	 * client is built.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the server's handler threads add to it while the test thread polls its
	 * size and reads it.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Holds the last server started, which tearDown stops; tests that stop it early and start no
	 * other set it to null.
	 */
	private HttpServer server;

	/** An ad request that keeps what comes back. */
	static class Ad implements AdServerClient.AdRequest2 {
		/**
		 * A count of one, released by either onAdStream or onAdFailed, so awaiting it waits for
		 * whichever outcome comes first.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Appended to the ad URL; the URL test passes "&k=v" and expects it verbatim at the end.
		 */
		final String extra;
		AdServerClient.ContentType type;
		AdServerClient.AdFailure failure;
		String page;

		Ad(String extra) {
			this.extra = extra;
		}

		public String getSlot() {
			return "banner";
		}

		public String getUserAgent() {
			return "test-agent";
		}

		public String getExtraParams() {
			return extra;
		}

		public void onContentType(AdServerClient.ContentType contentType) {
			type = contentType;
		}

		/**
		 * Reads the whole stream as UTF-8 before releasing the latch; on an IOException the
		 * exception text goes into page, so the comparison fails with it instead of waiting out
		 * the timeout.
		 */
		public void onAdStream(InputStream input) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				input.transferTo(out);
				page = out.toString(StandardCharsets.UTF_8);
			} catch (IOException e) {
				page = e.toString();
			}
			done.countDown();
		}

		public void onAdFailed(AdServerClient.AdFailure adFailure) {
			failure = adFailure;
			done.countDown();
		}
	}

	@Before
	public void setUp() {
		// A real app id, test mode off and no targeting data give each test the same starting
		// point; single tests then override one of them.
		AdParameters.setAppId("app-1");
		AdParameters.setTestMode(false);
		AdParameters.setGender(null);
		AdParameters.setPostalCode(null);
		AdParameters.setAreaCode(null);
		AdParameters.setBirthday(null);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	private AdServerClient clientFor(int port) {
		// commit writes synchronously, so the client constructed on the next line reads this
		// server and scheme rather than the defaults.
		context.getSharedPreferences("rnmdSDKPrefs", 0).edit().putString("rnmdAdServer", "127.0.0.1:" + port).putString("RhythmSDKAdScheme", "http").commit();
		return new AdServerClient(context);
	}

	/** A server on loopback that records each request and answers with the given status, type and body. */
	private int serve(int status, String type, String body) throws IOException {
		// Port 0 lets the system pick a free port; the one chosen is returned below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// getFirst gives null for a header that is missing, so a request without it is
			// recorded as "user=null ua=null".
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " user=" + exchange.getRequestHeaders().getFirst("user")
					+ " ua=" + exchange.getRequestHeaders().getFirst("X-rnmd-ua"));
			if (type != null) {
				exchange.getResponseHeaders().set("Content-Type", type);
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body: an empty body gives -1, and "x"
			// gives 1.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	/** Waits, up to 10 s, until the server has seen this many requests. */
	private void awaitRequests(int count) throws InterruptedException {
		// The loop only waits; if fewer requests arrive, the assertions that follow fail.
		long end = System.currentTimeMillis() + 10000;
		while (seen.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/**
	 * Sends an ad request with no extra parameters and fails the test if neither callback arrives
	 * within 10 s.
	 */
	private static Ad request(AdServerClient client) throws InterruptedException {
		Ad ad = new Ad(null);
		client.requestAd(ad);
		assertTrue(ad.done.await(10, TimeUnit.SECONDS));
		return ad;
	}

	@Test
	public void anAdComesBackFromTheServerAndPingsReachIt() throws Exception {
		server = AdServerStandIn.start(0, true);
		AdServerClient client = clientFor(server.getAddress().getPort());
		Ad ad = request(client);
		assertNull(ad.failure);
		assertEquals(AdServerClient.ContentType.html, ad.type);
		assertEquals(AdServerStandIn.AD_PAGE, ad.page);
		server.stop(0);
		int port = serve(200, null, "");
		clientFor(port).sendPings(Arrays.asList(AdServerClient.AdUrlRequest.fromUrl("http://127.0.0.1:" + port + "/impression")));
		awaitRequests(1);
		assertTrue(seen.get(0).startsWith("POST /impression"));
	}

	@Test
	public void anUnzippedXmlAdComesBackAsItsStream() throws Exception {
		Ad ad = request(clientFor(serve(200, "application/xml", "<ad/>")));
		assertEquals(AdServerClient.ContentType.xml, ad.type);
		assertEquals("<ad/>", ad.page);
	}

	@Test
	public void failuresAreReported() throws Exception {
		server = AdServerStandIn.start(0, false);
		assertEquals(AdServerClient.AdFailure.noAd, request(clientFor(server.getAddress().getPort())).failure);
		server.stop(0);
		// Each row is status, content type and expected failure; the body is always "x", so an
		// error is caused only by status or type.
		Object[][] cases = { { 200, null, AdServerClient.AdFailure.noContentType }, { 200, "image/png", AdServerClient.AdFailure.unexpectedContentType },
				{ 500, "text/html", AdServerClient.AdFailure.unexpectedStatus } };
		for (Object[] c : cases) {
			Ad ad = request(clientFor(serve((Integer) c[0], (String) c[1], "x")));
			assertEquals(c[2], ad.failure);
			assertNull(ad.type);
			server.stop(0);
		}
		// Every server has been stopped already, so tearDown must have nothing left to stop.
		server = null;
		// Binds a free port and releases it, so a connection to that port is expected to fail and
		// be reported as serverError.
		HttpServer closed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		int port = closed.getAddress().getPort();
		closed.stop(0);
		assertEquals(AdServerClient.AdFailure.serverError, request(clientFor(port)).failure);
	}

	@Test
	public void withoutAnAppIdTheRequestIsRefused() throws Exception {
		AdParameters.setAppId(null);
		// Port 1 is never contacted, because requestAd is expected to throw before any connection
		// is made.
		AdServerClient client = clientFor(1);
		try {
			client.requestAd(new Ad(null));
			assertTrue("no exception", false);
		} catch (IllegalStateException expected) {
			assertTrue(expected.getMessage().contains("setAppId"));
		}
		AdParameters.setTestMode(true);
		// In test mode the URL is expected to carry app id 55 even though no app id is set.
		assertTrue(client.buildAdUrl(new Ad(null)).contains("/getAds?appId=55&"));
	}

	@Test
	public void theUrlCarriesTheAdParametersAndTheLocation() {
		// Without the location permission, no location is available.
		assertFalse(LocationTracker.isAvailable(context));
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The permission is granted but both providers are off, so a location is still unavailable
		// until the network provider gives one.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(LocationTracker.isAvailable(context));
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(52.5);
		here.setLongitude(13.25);
		here.setTime(1000);
		shadowOf(manager).simulateLocation(here);
		assertTrue(LocationTracker.isAvailable(context));
		AdParameters.setGender(AdParameters.Gender.female);
		AdParameters.setPostalCode("SW1A 1AA");
		AdParameters.setAreaCode("030");
		Calendar birthday = Calendar.getInstance();
		birthday.set(1990, Calendar.MAY, 7);
		AdParameters.setBirthday(birthday);
		AdServerClient client = clientFor(8089);
		// The space in the postal code is encoded as "+", and the birthday becomes yyyyMMdd, so 7
		// May 1990 gives 19900507. lat and lon come from the simulated network location, and the
		// extra parameters are appended unchanged.
		assertEquals("http://127.0.0.1:8089/getAds?appId=app-1&cl=3&t=banner&g=female&z=SW1A+1AA&ac=030&dob=19900507&lat=52.5&lon=13.25&k=v",
				client.buildAdUrl(new Ad("&k=v")));
	}

	@Test
	public void pingsGoTrackedFirstAndOnlyTrackedOnesNameTheUser() throws Exception {
		int port = serve(200, null, "");
		String base = "http://127.0.0.1:" + port;
		// /b comes from fromUrl and /d has both flags set; /a and /c have only the first flag set.
		clientFor(port).sendPings(Arrays.asList(new AdServerClient.AdUrlRequest(base + "/a", true, false), AdServerClient.AdUrlRequest.fromUrl(base + "/b"),
				new AdServerClient.AdUrlRequest(base + "/c", true, false), new AdServerClient.AdUrlRequest(base + "/d", true, true)));
		awaitRequests(4);
		String user = Util.getUserId(context);
		// The order matters: /b (as POST) and /d are expected first, carrying the user id and the
		// ua header; /a and /c follow as GETs without either header.
		assertEquals(Arrays.asList("POST /b user=" + user + " ua=RhythmSDK-app_1-1.0", "GET /d user=" + user + " ua=RhythmSDK-app_1-1.0",
				"GET /a user=null ua=null", "GET /c user=null ua=null"), seen);
	}

	@Test
	public void theServerIsReadFromThePreferencesWithDefaultsWhereEmpty() {
		AdServerClient client = new AdServerClient(context);
		// With nothing stored, the base URL is the default host over https.
		assertEquals("https://ads.geornmd.net", client.getBaseUrl());
		// A blank server value counts as empty, so the default host is kept while the stored http
		// scheme applies.
		context.getSharedPreferences("rnmdSDKPrefs", 0).edit().putString("rnmdAdServer", " ").putString("RhythmSDKAdScheme", "http").commit();
		client.loadPreferences(context);
		assertEquals("http://ads.geornmd.net", client.getBaseUrl());
		context.getSharedPreferences("rnmdSDKPrefs", 0).edit().putString("rnmdAdServer", "127.0.0.1:9").commit();
		client.loadPreferences(context);
		assertEquals("http://127.0.0.1:9", client.getBaseUrl());
	}
}
