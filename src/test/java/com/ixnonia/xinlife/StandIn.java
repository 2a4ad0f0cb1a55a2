package com.ixnonia.xinlife;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.HttpsURLConnection;

import webservice.WebService;

/** Starts the web-service stand-in once per JVM and points the app at it (proxy) from a fixed location. */
public final class StandIn {

	private static WebService server;
	private static HttpServer plain;

	private StandIn() {
	}

	public static synchronized WebService start() {
		if (server == null) {
			try {
				server = WebService.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.httpsPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(server.trust().getSocketFactory());
		System.setProperty("location.latitude", "39.9151");
		System.setProperty("location.longitude", "116.4040");
		System.setProperty("location.city", "北京");
		System.setProperty("location.address", "北京市东城区");
		return server;
	}

	/** A phone without a location fix. */
	public static void noLocation() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		System.clearProperty("location.city");
		System.clearProperty("location.address");
	}

	/** A network that answers every request with a plain page of its own (a Wi-Fi sign-in page), not the service's; start() ends it. */
	public static synchronized void plainPage() {
		if (plain == null) {
			try {
				plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			plain.createContext("/", ex -> {
				byte[] page = "<html><body>请先登录无线网络</body></html>".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, page.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(page);
				}
			});
			plain.start();
		}
		System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
	}
}
