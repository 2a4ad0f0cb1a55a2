/*
 * Runs one shared web service for tests and routes this JVM's HTTP and HTTPS connections through
 * it as a proxy, all through JVM-wide state: the static server and system properties. start() also
 * sets the fix that the LocationClient stub reads, and noLocation() and offline() change that
 * state only until the next start().
 */
package com.ixnonia.xinlife;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.HttpsURLConnection;

import webservice.WebService;

/** Starts the web-service stand-in once per JVM and points the app at it (proxy) from a fixed location. */
public final class StandIn {

	private static WebService server;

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
		// Reset on every call, even when the server already existed, so that start() ends
		// errorPage().
		server.setErrorPage(null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.httpsPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(server.trust().getSocketFactory());
		// The LocationClient stub reports these four as its fix, so latitude and longitude must
		// parse as doubles.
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

	/** No network: requests reach no server (a closed port) until start(). */
	public static void offline() {
		// Port 0 yields a port that was free. Closing the socket before any request leaves nothing
		// listening on it.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The service answers every request with an error page of its own, not its data; start() ends it. */
	public static synchronized void errorPage() {
		// Calling start() first makes sure the server exists and the proxy points at it before the
		// page is set.
		start().setErrorPage("<html><body>500 Internal Server Error</body></html>");
	}
}
