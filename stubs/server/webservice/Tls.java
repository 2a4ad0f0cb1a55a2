/*
 * Serves the same handler over TLS on a loopback port, behind a plain CONNECT tunnel on a second
 * port, so clients reach it as they would through an https proxy. The certificate is made once per
 * JVM by running keytool into a temporary PKCS12 file. The same key store both serves TLS and
 * seeds the trust context that callers use to accept it. Each tunnel connection reads the request
 * head byte by byte and answers 405 to anything but CONNECT. It then copies bytes in both
 * directions on two daemon threads.
 */
package webservice;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The stand-in's https side: the same answers over TLS, under a certificate made here (keytool) for the app's
 * https hosts, reached through a CONNECT tunnel as through an https proxy (the JVM's https.proxyHost/Port).
 * A phone would trust the real service's certificate; a run trusts this one through {@link #trust()}.
 */
final class Tls {

	/** The hosts of the app's https addresses. */
	private static final String SAN = "dns:api.example,dns:appadmin.api.example,dns:api.service.example,"
			+ "dns:appadmin.service.example,dns:appadmin.example,dns:api.couponapp.example,dns:api.shop.example,"
			+ "dns:appadmin.coupons.example,dns:appadmin.shop-app.example,dns:qrcodeserver.example,ip:203.0.113.10";
	private static final char[] PASS = "standin".toCharArray();
	private static KeyStore keys;

	private final HttpsServer server;
	private final ServerSocket tunnel;
	final SSLContext trust;

	Tls(HttpHandler handler) throws IOException {
		try {
			KeyStore ks = keyStore();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS);
			SSLContext serving = SSLContext.getInstance("TLS");
			serving.init(kmf.getKeyManagers(), null, null);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			trust = SSLContext.getInstance("TLS");
			trust.init(null, tmf.getTrustManagers(), null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(serving));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		server.createContext("/", handler);
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(this::accept);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in tunnel");
		t.setDaemon(true);
		t.start();
	}

	/** The port of the CONNECT tunnel (the https proxy port). */
	int port() {
		return tunnel.getLocalPort();
	}

	void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** One key and certificate per JVM, made with the JDK's keytool. */
	private static synchronized KeyStore keyStore() throws Exception {
		if (keys == null) {
			File f = File.createTempFile("standin", ".p12");
			f.delete();
			f.deleteOnExit();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
					"CN=api.example", "-ext", "SAN=" + SAN, "-storetype", "PKCS12", "-keystore", f.getPath(),
					"-storepass", new String(PASS), "-keypass", new String(PASS)).redirectErrorStream(true).start();
			byte[] out = p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				throw new IOException("keytool: " + new String(out, StandardCharsets.UTF_8));
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(f)) {
				ks.load(in, PASS);
			}
			keys = ks;
		}
		return keys;
	}

	private void accept() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				daemon(() -> connect(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the proxy request (CONNECT host:port) and then joins the client to the https server. */
	private void connect(Socket client) {
		try (Socket c = client; Socket s = new Socket("127.0.0.1", server.getAddress().getPort())) {
			c.setTcpNoDelay(true);
			s.setTcpNoDelay(true);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			OutputStream out = c.getOutputStream();
			if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			daemon(() -> pipe(in, s));
			s.getInputStream().transferTo(out);
		} catch (IOException e) {
			// the client or server closed the tunnel
		}
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the tunnel closed
		}
	}
}
