/*
 * Sends every request, plain or tunnelled through TLS, through one synchronized handler, so the
 * in-memory state in Accounts, Coupons and Events and the test-hook fields is touched by one
 * request at a time. Images and the plugin path are answered before any parameters are read.
 * Update downloads use only the size parameter. The error-page hook replaces every other answer.
 * Other paths go through answer, which picks a handler from the path after /web_service/, and a
 * null result becomes a 404. A non-null result is sent as JSON, or as the string itself, followed
 * by sess_id= and the request's session, or by a fresh random hex session when none was sent. Req
 * merges query and body parameters, with later values overwriting earlier ones, and gives empty
 * text or the caller's default for absent or unparsable values.
 */
package webservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web service: every https://*.example/web_service/*.php address,
 * https://203.0.113.10/web_service/get_anno.php, update packages under /download/, the scanned qrcodeserver.example/qrcode.php (asked over https)
 * and the images of its data (http://img.example/img/...). The app reaches it through the JVM proxy
 * settings (https through {@link Tls}); the host is ignored, the path and `mode` pick the answer. Every answer is computed from
 * data.json and the in-memory state, and ends in "sess_id=<id>".
 * Run alone: java -cp CLASSES:gson.jar webservice.WebService [port]
 */
public class WebService {

	static final Gson GSON = new Gson();

	final World world = World.load();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Accounts accounts = new Accounts(world, uploads);
	final Coupons coupons = new Coupons(world, accounts);
	final Events events = new Events(world, accounts);
	private final Random random = new Random();
	private boolean newerVersion;
	private String splashAnswer;
	private HttpServer server;
	private Tls tls;
	private final List<String> plainRequests = new ArrayList<String>();
	private String errorPage;

	public static void main(String[] args) throws IOException {
		WebService ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("WebService listening on port " + ws.port() + ", https tunnel on port " + ws.httpsPort());
	}

	/** Starts a stand-in on 127.0.0.1:port (0 = any free port). */
	public static WebService start(int port) throws IOException {
		WebService ws = new WebService();
		System.setProperty("sun.net.httpserver.nodelay", "true"); // answers leave at once, through the tunnel too
		ws.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ws.server.createContext("/", ex -> ws.handle(ex));
		ws.server.start();
		ws.tls = new Tls(ex -> ws.handle(ex));
		return ws;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The https proxy port: a CONNECT tunnel to the same answers over TLS. */
	public int httpsPort() {
		return tls.port();
	}

	/** The web-service paths asked for over plain http, not through TLS (none, as the app speaks https). */
	public synchronized List<String> plainRequests() {
		return new ArrayList<String>(plainRequests);
	}

	/** A TLS context that trusts this stand-in's certificate, as a phone trusts the service's. */
	public SSLContext trust() {
		return tls.trust;
	}

	public void stop() {
		server.stop(0);
		tls.stop();
	}

	/** Last code sent by SMS or e-mail to this phone number or address (null if none). */
	public synchronized String lastCode(String to) {
		return accounts.codes.get(to);
	}

	/** Test hook: let canUpdateVIP.php and activeVIP.php grant the VIP tier. */
	public synchronized void setGrantVip(boolean grant) {
		accounts.grantVip = grant;
	}

	/** Test hook: let get_version.php offer a version one above data.json's (the app's own). */
	public synchronized void setNewerVersion(boolean newer) {
		newerVersion = newer;
	}

	/** Test hook: get_splash_info.php answers this text (as a failing server would) instead of the advert; null to undo. */
	public synchronized void setSplashAnswer(String text) {
		splashAnswer = text;
	}

	/** Test hook: answer every web-service request with this page of the server's (no session marker); null for the real answers. */
	public synchronized void setErrorPage(String page) {
		errorPage = page;
	}

	/** The city that notify_city_changed.php (or log in) last recorded for the user, -1 for an unknown user. */
	public synchronized int cityOf(int userId) {
		Accounts.User u = accounts.users.get(userId);
		return u == null ? -1 : u.city;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				byte[] img = image(path);
				send(ex, "image/" + (uploads.containsKey(path) ? "jpeg" : "png"), img);
				return;
			}
			if (path.endsWith("/downloads/get_file.php")) {
				send(ex, "application/vnd.android.package-archive", "placeholder plugin".getBytes());
				return;
			}
			Req r = new Req(ex);
			if (path.startsWith("/download/")) {
				// an update package: `size` bytes (default 64 KiB) spelled from its path, sent with Content-Length
				byte[] name = path.getBytes(StandardCharsets.UTF_8), file = new byte[r.num("size", 65536)];
				for (int i = 0; i < file.length; i++)
					file[i] = name[i % name.length];
				send(ex, "application/vnd.android.package-archive", file);
				return;
			}
			if (!(ex instanceof HttpsExchange) && (path.startsWith("/web_service/") || path.equals("/qrcode.php")))
				plainRequests.add(path);
			if (errorPage != null) {
				send(ex, "text/html; charset=UTF-8", errorPage.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object payload = answer(path, r);
			if (payload == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String session = r.str("sess_id");
			if (session.isEmpty())
				session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			String body = (payload instanceof String ? payload : GSON.toJson(payload)) + "sess_id=" + session;
			send(ex, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private Object answer(String path, Req r) {
		if (path.equals("/qrcode.php"))
			return coupons.scan(r);
		if (!path.startsWith("/web_service/"))
			return null;
		switch (path.substring("/web_service/".length())) {
		// start-up data
		case "get_splash_info.php": return splash();
		case "get_date_uptime.php": return map("time_update", version(world.eventCategories));
		case "get_date_category.php": return world.eventCategories;
		case "get_seller_uptime.php": return map("time_update", version(world.sellerCategories));
		case "get_seller_category.php": return world.sellerCategories;
		case "get_url_date.php": return map("time_update", version(world.cities));
		case "get_url_active.php": return openCities();
		case "notify_city_changed.php": return accounts.cityChanged(r);
		case "get_version.php": return map("code", world.version.code + (newerVersion ? 1 : 0), "desc", world.version.desc, "url", world.version.url);
		// users
		case "user_login.php": return accounts.login(r);
		case "addUserByThirdParty.php": return accounts.thirdParty(r);
		case "save_user_profile.php": return accounts.saveProfile(r);
		case "user_detail.php": return accounts.detail(r);
		case "sms.php": return accounts.registerSms(r);
		case "send_sms.php": return accounts.recoverSms(r);
		case "resetPassword.php": return accounts.changePassword(r);
		case "send_email.php": return accounts.email(r);
		case "activeVIP.php": return accounts.activateVip(r);
		case "canUpdateVIP.php": return accounts.shareVip(r);
		case "UPMP/core/updateVIP.php": return accounts.order(r);
		// coupons and sellers
		case "coupons.php": return coupons.list(r);
		case "get_push.php": return coupons.recommended(r);
		case "get_adv.php": return coupons.adverts(r);
		case "get_adv_content.php": return coupons.advertContent(r);
		case "get_adv_coupon.php": return coupons.advertCoupons(r);
		case "coupon_detail.php": return coupons.detail(r);
		case "get_album.php": return coupons.album(r);
		case "get_coupon_content.php": return coupons.content(r);
		case "get_sellers_by_couponID.php": return coupons.sellerNames(r);
		case "get_links.php": return coupons.links(r);
		case "get_hot_tag.php": return coupons.hotTags(r);
		case "get_coupon.php": return coupons.get(r);
		case "user_hold_coupon.php": return coupons.held(r);
		case "get_use_coupon_record.php": return coupons.used(r);
		case "use_coupon.php": return coupons.use(r);
		case "del_coupon.php": return coupons.delete(r);
		case "getSnack.php": return coupons.snackSellers(r);
		case "getSnackDetail.php": return coupons.snackDetail(r);
		case "seller_detail.php": return coupons.sellerDetail(r);
		case "get_coupons_by_sellerID.php": return coupons.sellerCoupons(r);
		case "getBranchList.php": return coupons.branches(r);
		case "registeErrorInfo.php": return coupons.errorReport(r);
		// events and announcements
		case "event.php": return events.event(r);
		case "get_anno.php": return events.announcements(r);
		default: return null;
		}
	}

	/** The splash advert while it is current, else "[]" (no advert). */
	private Object splash() {
		if (splashAnswer != null)
			return splashAnswer;
		World.Splash s = world.splash;
		long now = System.currentTimeMillis();
		if (s == null || now <= s.from || now >= s.until)
			return "[]";
		return map("spl_id", s.id, "spl_pic_path", s.image, "spl_begin", s.begin, "spl_end", s.end);
	}

	private Object openCities() {
		List<Object> out = new ArrayList<Object>();
		for (World.City c : world.cities)
			if (c.open)
				out.add(map("cityID", c.id, "cityname", c.name));
		return out;
	}

	/** A version stamp that changes whenever the data behind it changes. */
	private static String version(Object data) {
		return Integer.toHexString(GSON.toJson(data).hashCode());
	}

	/** img/NAME.png for /img/NAME[digits or _][_density].ext, an uploaded avatar, or img/default.png. */
	private byte[] image(String path) throws IOException {
		if (uploads.containsKey(path))
			return uploads.get(path);
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.[^.]*$", "")
				.replaceAll("_(x*hdpi|x)$", "").replaceAll("[\\d_]+$", "");
		InputStream in = WebService.class.getResourceAsStream("/webservice/img/" + name + ".png");
		if (in == null)
			in = WebService.class.getResourceAsStream("/webservice/img/default.png");
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	static String encode(String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** Items of page `page` (0-based) of 20. */
	static <T> List<T> page(List<T> all, int page) {
		int from = Math.max(0, page) * 20;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + 20));
	}

	/** A request's parameters: URL query, then the form or multipart body (files apart). */
	static final class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
			else
				form(new String(body, StandardCharsets.UTF_8));
		}

		private void form(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		/** Bytes are kept 1:1 as ISO-8859-1 chars while splitting; text fields are UTF-8. */
		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0)
					continue;
				String headers = part.substring(0, head);
				String content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find())
					continue;
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename="))
					files.put(name.group(1), bytes);
				else
					p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}

		String str(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		int num(String k, int otherwise) {
			try {
				return Integer.parseInt(str(k).trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		double dbl(String k, double otherwise) {
			try {
				return Double.parseDouble(str(k).trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** (lat, lng) sent, or null when absent or the app's no-fix value (Double.MIN_VALUE). */
		double[] position(String latKey, String lngKey) {
			double lat = dbl(latKey, 0), lng = dbl(lngKey, 0);
			return Math.abs(lat) < 1e-6 || Math.abs(lng) < 1e-6 ? null : new double[] { lat, lng };
		}
	}
}
