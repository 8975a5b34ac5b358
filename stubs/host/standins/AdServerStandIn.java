package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the ad server, which can't be had here. GET /getAds answers with an ad page
 * (text/html, gzipped where the request accepts gzip), or 204 when started with "none"; every
 * other request (the pings) is answered 200. Each request is printed. It listens on 127.0.0.1:
 *   java stubs/host/standins/AdServerStandIn.java PORT [none]
 */
public class AdServerStandIn {
	public static final String AD_PAGE = "<html><body><a href=\"http://127.0.0.1/click\">Your ad here</a></body></html>";

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length < 2 || !args[1].equals("none"));
		System.out.println("ad server stand-in on 127.0.0.1:" + args[0]);
	}

	/** Starts the server on loopback; with no ads it answers /getAds with 204. */
	public static HttpServer start(int port, final boolean ads) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
					+ " user=" + exchange.getRequestHeaders().getFirst("user")
					+ " X-rnmd-ua=" + exchange.getRequestHeaders().getFirst("X-rnmd-ua"));
			if (!path.equals("/getAds")) {
				exchange.sendResponseHeaders(200, -1);
			} else if (!ads) {
				exchange.sendResponseHeaders(204, -1);
			} else {
				byte[] page = AD_PAGE.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				List<String> accepts = exchange.getRequestHeaders().get("Accept-Encoding");
				if (accepts != null && String.join(",", accepts).contains("gzip")) {
					exchange.getResponseHeaders().set("Content-Encoding", "gzip");
					exchange.sendResponseHeaders(200, 0);
					try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
						out.write(page);
					}
				} else {
					exchange.sendResponseHeaders(200, page.length);
					exchange.getResponseBody().write(page);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
