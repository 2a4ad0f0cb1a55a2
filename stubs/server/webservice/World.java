/*
 * Loads data.json once through Gson, then resolves its relative time specs against the current
 * day. The formatted dates are written back so that answers show absolute times, while from and
 * until keep epoch milliseconds for filtering. Those fields are transient, so Gson never reads
 * them from the data. Lookups by id are linear scans that return the first match or null, and
 * sellerOf checks branch ids before seller ids. Weekend times count from this week's Saturday,
 * which on a Sunday is the day before.
 */
package webservice;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in data: the small world of data.json (cities, categories, sellers with branches, coupons,
 * events, adverts, splash, the newest app version, announcements), read once. Times in the data are offsets from today
 * ("-10", "+1 14:00", "sat 10:00") and are fixed at load time.
 */
final class World {

	static class City { int id; String name; boolean open; }
	static class Category { int catID; String title; String father; }
	static class Branch { int id; String name, address, phone; double lat, lng; }
	static class Seller {
		int id, city, category;
		String name, thumb, password, brief, content;
		List<Branch> branches;
	}
	static class Link { int type; String link; }
	static class Coupon {
		int id, seller, category, selCategory, total, perUser;
		boolean vipOnly, recommend;
		String title, brief, tag, image, start, end, prime, vip, common, tuanPrice, scoreLimit, content;
		List<String> album = new ArrayList<String>();
		List<Link> tuan = new ArrayList<Link>();
		transient long from, until;
	}
	static class Event {
		int id, city, category, maxNum, joined;
		boolean vipOnly;
		String title, brief, description, location, lat, lng, begin, end, poster;
		transient long from, until;
	}
	static class Advert { int id, city, type, connect; String title, image, content; List<Integer> coupons; }
	static class Splash { int id; String image, begin, end; transient long from, until; }
	static class Version { int code; String desc, url; }
	static class Notice { int id; boolean vip; String title, time, brief, description, pic; }

	List<City> cities;
	List<Category> eventCategories, sellerCategories;
	List<String> tuanNames, hotTags;
	List<Seller> sellers;
	List<Coupon> coupons;
	List<Event> events;
	List<Advert> adverts;
	Splash splash;
	Version version;
	List<Notice> announcements;
	int vipDays, newUserScore, snackCategory;

	static World load() {
		try (Reader in = new InputStreamReader(World.class.getResourceAsStream("/webservice/data.json"),
				StandardCharsets.UTF_8)) {
			World w = new Gson().fromJson(in, World.class);
			w.resolve();
			return w;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load /webservice/data.json", e);
		}
	}

	private void resolve() {
		for (Coupon c : coupons) {
			c.from = at(c.start);
			c.until = at(c.end);
			c.start = format("yyyy-MM-dd", c.from);
			c.end = format("yyyy-MM-dd", c.until);
			if (c.selCategory == 0)
				c.selCategory = seller(c.seller).category;
			if (c.perUser == 0)
				c.perUser = 1;
			if (c.scoreLimit == null)
				c.scoreLimit = "0";
		}
		for (Event e : events) {
			e.from = at(e.begin);
			e.until = at(e.end);
			e.begin = format("yyyy-MM-dd HH:mm", e.from);
			e.end = format("yyyy-MM-dd HH:mm", e.until);
		}
		splash.from = at(splash.begin);
		splash.until = at(splash.end);
		splash.begin = format("yyyy-MM-dd HH:mm:ss", splash.from);
		splash.end = format("yyyy-MM-dd HH:mm:ss", splash.until);
		for (Notice n : announcements)
			n.time = format("yyyy-MM-dd HH:mm", at(n.time));
	}

	/** "+N", "-N", "sat" or "sun" (this weekend), optionally followed by " HH:mm". */
	static long at(String spec) {
		String[] s = spec.trim().split(" ");
		Calendar c = today();
		if (s[0].equals("sat") || s[0].equals("sun"))
			c.setTimeInMillis(saturday() + (s[0].equals("sun") ? DAY : 0));
		else
			c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(s[0].replace("+", "")));
		if (s.length > 1) {
			String[] hm = s[1].split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		}
		return c.getTimeInMillis();
	}

	static final long DAY = 24L * 3600 * 1000;

	static Calendar today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Start of this weekend's Saturday (yesterday on a Sunday). */
	static long saturday() {
		Calendar c = today();
		int dow = c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DAY_OF_MONTH, dow == Calendar.SUNDAY ? -1 : Calendar.SATURDAY - dow);
		return c.getTimeInMillis();
	}

	static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(time);
	}

	Seller seller(int id) {
		for (Seller s : sellers)
			if (s.id == id)
				return s;
		return null;
	}

	/** The seller with this id, or the seller one of whose branches has it. */
	Seller sellerOf(int id) {
		for (Seller s : sellers)
			for (Branch b : s.branches)
				if (b.id == id)
					return s;
		return seller(id);
	}

	Coupon coupon(int id) {
		for (Coupon c : coupons)
			if (c.id == id)
				return c;
		return null;
	}

	Event event(int id) {
		for (Event e : events)
			if (e.id == id)
				return e;
		return null;
	}

	/** True when category cat is want or one of want's children. */
	boolean inCategory(int cat, int want) {
		if (cat == want)
			return true;
		for (Category c : sellerCategories)
			if (c.catID == cat)
				return String.valueOf(want).equals(c.father);
		return false;
	}

	String categoryTitle(int cat) {
		for (Category c : sellerCategories)
			if (c.catID == cat)
				return c.title;
		return "";
	}

	/** The seller's branch nearest to at (lat, lng), or its first branch when at is null. */
	static Branch nearest(Seller s, double[] at) {
		Branch best = s.branches.get(0);
		if (at != null)
			for (Branch b : s.branches)
				if (km(b, at) < km(best, at))
					best = b;
		return best;
	}

	/** Great-circle distance in km from a branch to (lat, lng). */
	static double km(Branch b, double[] at) {
		double p1 = Math.toRadians(b.lat), p2 = Math.toRadians(at[0]);
		double dp = p2 - p1, dl = Math.toRadians(at[1] - b.lng);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
