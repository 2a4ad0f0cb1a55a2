package webservice;

import static webservice.WebService.encode;
import static webservice.WebService.map;
import static webservice.WebService.page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/** Coupons, sellers and adverts of the stand-in, and the coupons users get, hold, use and delete. */
final class Coupons {

	/** A coupon a user got (held) or used; rec is its record id (usercouID / recID). */
	static class Record {
		int rec, user, coupon, seller;
		String serial, time;
	}

	private final World world;
	private final Accounts accounts;
	private final Map<Integer, Integer> obtained = new HashMap<Integer, Integer>();
	private final List<Record> held = new ArrayList<Record>();
	private final List<Record> used = new ArrayList<Record>();
	/** QR scans at a seller: serial number → {coupon, seller or branch}. */
	private final Map<String, int[]> scans = new HashMap<String, int[]>();
	private final Random random = new Random();
	private int nextRec = 1;

	Coupons(World world, Accounts accounts) {
		this.world = world;
		this.accounts = accounts;
	}

	private static boolean current(World.Coupon c) {
		long now = System.currentTimeMillis();
		return c.from <= now && now < c.until;
	}

	private static String km(double km) {
		return String.format(Locale.ROOT, "%.1f", km);
	}

	/** A CouponsInfo; its place is the seller's branch nearest to at. */
	private Map<String, Object> coupon(World.Coupon c, double[] at) {
		World.Seller s = world.seller(c.seller);
		World.Branch b = World.nearest(s, at);
		int got = obtained.containsKey(c.id) ? obtained.get(c.id) : 0;
		Map<String, Object> m = map("id", c.id, "couponID", c.id, "sellerID", s.id, "categoryID", c.category,
				"selCategoryId", c.selCategory, "title", c.title, "brief", c.brief, "tag", c.tag,
				"couponImageURL", c.image, "startTime", c.start, "endTime", c.end, "couPrimeValue", c.prime,
				"couVIPValue", c.vip, "couCommonValue", c.common, "tuanPrice", c.tuanPrice, "sellerName", s.name,
				"sellerThumb", s.thumb, "phone", b.phone, "textLocation", b.address,
				"latitude", String.valueOf(b.lat), "longitude", String.valueOf(b.lng),
				"branch_num", s.branches.size(), "couAlbumID", c.id, "couAlbumQuantity", c.album.size(),
				"couIsExtend", 0, "couIsTuan", c.tuan.isEmpty() ? 0 : 1, "scoreUpperLimit", c.scoreLimit,
				"obtainNum", got, "residueNum", c.total - got, "availableNum", c.perUser, "VIPavailableNum", c.perUser,
				"hot", c.recommend ? 1 : 0);
		if (at != null)
			m.put("distance", km(World.km(b, at)));
		return m;
	}

	private List<Object> coupons(List<World.Coupon> list, double[] at) {
		List<Object> out = new ArrayList<Object>();
		for (World.Coupon c : list)
			out.add(coupon(c, at));
		return out;
	}

	/** A SellerInfo (all the names the app reads) for a seller, or for one branch when b is given. */
	private Map<String, Object> seller(World.Seller s, World.Branch b, double[] at) {
		World.Branch place = b != null ? b : World.nearest(s, at);
		String name = b != null ? s.name + "(" + b.name + ")" : s.name;
		List<World.Coupon> cs = couponsOf(s);
		Map<String, Object> m = map("sel_id", s.id, "sellerID", s.id, "cou_id", cs.isEmpty() ? 0 : cs.get(0).id,
				"sel_name", name, "sellerName", name, "name", name, "title", name, "sel_thumb", s.thumb,
				"thumb", s.thumb, "sel_pic", s.thumb, "brief", s.brief, "content", encode(s.content),
				"count", s.branches.size(), "couponNum", cs.size(), "textLocation", place.address,
				"telephone", place.phone, "phoneNum", place.phone, "latitude", place.lat, "longitude", place.lng);
		if (at != null)
			m.put("distance", km(World.km(place, at)));
		return m;
	}

	private List<World.Coupon> couponsOf(World.Seller s) {
		List<World.Coupon> out = new ArrayList<World.Coupon>();
		for (World.Coupon c : world.coupons)
			if (c.seller == s.id && current(c))
				out.add(c);
		return out;
	}

	private boolean inCity(World.Coupon c, int city) {
		return city < 0 || world.seller(c.seller).city == city;
	}

	/** coupons.php: mode 0 search by sel_tag, 1 recommended, 21 list by sel_cat and distance, 2 map around a point; pages of 20 (not mode 2). */
	Object list(WebService.Req r) {
		String mode = r.str("mode");
		if (!mode.equals("0") && !mode.equals("1") && !mode.equals("2") && !mode.equals("21"))
			return null;
		final double[] at = r.position("sel_latitude", "sel_longitude");
		int city = mode.equals("2") ? -1 : r.num("cityID", -1), cat = r.num("sel_cat", 0);
		String tag = r.str("sel_tag").trim().toLowerCase(Locale.ROOT);
		double radius = r.dbl("distance", 0);
		if (mode.equals("2") && at == null)
			return new ArrayList<Object>();
		List<World.Coupon> found = new ArrayList<World.Coupon>();
		for (World.Coupon c : world.coupons) {
			World.Seller s = world.seller(c.seller);
			String text = (c.title + " " + c.brief + " " + c.tag + " " + s.name + " " + world.categoryTitle(c.selCategory))
					.toLowerCase(Locale.ROOT);
			if (current(c) && inCity(c, city) && (cat <= 0 || world.inCategory(c.selCategory, cat))
					&& (!mode.equals("1") || c.recommend) && (tag.isEmpty() || text.contains(tag))
					&& (radius <= 0 || at == null || World.km(World.nearest(s, at), at) <= radius))
				found.add(c);
		}
		if (at != null)
			found.sort(Comparator.comparingDouble(c -> World.km(World.nearest(world.seller(c.seller), at), at)));
		return coupons(mode.equals("2") ? found : page(found, r.num("coupon_page", 0)), at);
	}

	/** get_push.php: the city's recommended coupons. */
	Object recommended(WebService.Req r) {
		List<World.Coupon> found = new ArrayList<World.Coupon>();
		for (World.Coupon c : world.coupons)
			if (c.recommend && current(c) && inCity(c, r.num("cityID", -1)))
				found.add(c);
		return coupons(found, null);
	}

	/** get_adv.php: the city's adverts. */
	Object adverts(WebService.Req r) {
		int city = r.num("cityID", -1);
		List<Object> out = new ArrayList<Object>();
		for (World.Advert a : world.adverts)
			if (city < 0 || a.city == city)
				out.add(map("adId", a.id, "adType", a.type, "adConnectId", a.connect, "adTitle", a.title, "adPath", a.image));
		return out;
	}

	/** get_adv_content.php: the HTML of advert ad_id, URL-encoded. */
	Object advertContent(WebService.Req r) {
		for (World.Advert a : world.adverts)
			if (a.id == r.num("ad_id", 0))
				return map("adContent", encode(a.content));
		return map();
	}

	/** get_adv_coupon.php: the current coupons of the list advert (type 5) with this ad_connect_id. */
	Object advertCoupons(WebService.Req r) {
		List<World.Coupon> found = new ArrayList<World.Coupon>();
		for (World.Advert a : world.adverts)
			if (a.type == 5 && a.connect == r.num("ad_connect_id", 0) && a.coupons != null)
				for (int id : a.coupons)
					if (world.coupon(id) != null && current(world.coupon(id)))
						found.add(world.coupon(id));
		return coupons(found, null);
	}

	/** coupon_detail.php: one coupon (404 when unknown). */
	Object detail(WebService.Req r) {
		World.Coupon c = world.coupon(r.num("cou_id", 0));
		return c == null ? null : coupon(c, null);
	}

	/** get_album.php: the coupon's pictures (album id = coupon id). */
	Object album(WebService.Req r) {
		List<Object> out = new ArrayList<Object>();
		World.Coupon c = world.coupon(r.num("album_id", 0));
		if (c != null)
			for (String url : c.album)
				out.add(map("imgURL", url));
		return out;
	}

	/** get_coupon_content.php: the coupon's HTML, URL-encoded. */
	Object content(WebService.Req r) {
		World.Coupon c = world.coupon(r.num("cou_id", 0));
		return c == null ? map() : map("content", encode(c.content));
	}

	/** get_sellers_by_couponID.php: the branches where the coupon can be used. */
	Object sellerNames(WebService.Req r) {
		List<Object> out = new ArrayList<Object>();
		World.Coupon c = world.coupon(r.num("cou_id", 0));
		if (c != null) {
			World.Seller s = world.seller(c.seller);
			for (World.Branch b : s.branches)
				out.add(map("sellerID", b.id, "sellerName", s.name + "(" + b.name + ")"));
		}
		return out;
	}

	/** get_links.php: the coupon's group-buy partner links. */
	Object links(WebService.Req r) {
		List<Object> out = new ArrayList<Object>();
		World.Coupon c = world.coupon(r.num("cou_id", 0));
		if (c != null)
			for (World.Link l : c.tuan)
				out.add(map("id", out.size() + 1, "TuanType", l.type, "TuanLink", l.link,
						"TuanName", world.tuanNames.get(l.type - 1)));
		return out;
	}

	/** get_hot_tag.php: the hot tags that find something in the city. */
	Object hotTags(WebService.Req r) {
		List<Object> out = new ArrayList<Object>();
		for (String tag : world.hotTags)
			for (World.Coupon c : world.coupons)
				if (current(c) && inCity(c, r.num("cityID", -1))
						&& (c.title + c.brief + c.tag + world.seller(c.seller).name).contains(tag)) {
					out.add(map("tag_name", tag));
					break;
				}
		return out;
	}

	/** get_coupon.php: 5001 got; 5011 unknown user, 5012 unknown coupon, 5031 VIP only, 5021 already held, 5022 none left. */
	Object get(WebService.Req r) {
		Accounts.User u = accounts.user(r.str("user_id"));
		World.Coupon c = world.coupon(r.num("coupon_id", 0));
		if (u == null)
			return result(5011);
		if (c == null || !current(c))
			return result(5012);
		if (c.vipOnly && !accounts.vip(u))
			return result(5031);
		int holding = 0;
		for (Record h : held)
			if (h.user == u.id && h.coupon == c.id)
				holding++;
		if (holding >= c.perUser)
			return result(5021);
		int got = obtained.containsKey(c.id) ? obtained.get(c.id) : 0;
		if (got >= c.total)
			return result(5022);
		obtained.put(c.id, got + 1);
		held.add(0, record(u.id, c.id, c.seller, String.format("%08d", random.nextInt(100000000))));
		return result(5001);
	}

	private Record record(int user, int coupon, int seller, String serial) {
		Record h = new Record();
		h.rec = nextRec++;
		h.user = user;
		h.coupon = coupon;
		h.seller = seller;
		h.serial = serial;
		h.time = World.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		return h;
	}

	private static Map<String, Object> result(int code) {
		return map("resultCode", code);
	}

	/** user_hold_coupon.php: the user's held coupons, newest first, pages of 20. */
	Object held(WebService.Req r) {
		return records(held, r);
	}

	/** get_use_coupon_record.php: the user's used coupons, newest first, pages of 20. */
	Object used(WebService.Req r) {
		return records(used, r);
	}

	private Object records(List<Record> list, WebService.Req r) {
		Accounts.User u = accounts.user(r.str("user_id"));
		List<Record> mine = new ArrayList<Record>();
		for (Record h : list)
			if (u != null && h.user == u.id)
				mine.add(h);
		List<Object> out = new ArrayList<Object>();
		for (Record h : page(mine, r.num("page", 0))) {
			Map<String, Object> m = coupon(world.coupon(h.coupon), null);
			m.put("usercouID", h.rec);
			m.put("recID", h.rec);
			m.put("serialnum", h.serial);
			m.put(list == used ? "couUsedTime" : "useTime", h.time);
			out.add(m);
		}
		return out;
	}

	/**
	 * use_coupon.php: 6001 used. With sel_password (coupon detail): the held coupon of that serialnum,
	 * the password of the seller; without (QR scan, type 1): the serialnum of the scan.
	 * 6014 unknown user, 6013 unknown coupon, 6012 seller or branch not the coupon's, 6011 wrong password,
	 * 6002 no such held coupon or scan (already used), 6100 not enough points.
	 */
	Object use(WebService.Req r) {
		Accounts.User u = accounts.user(r.str("user_id"));
		World.Coupon c = world.coupon(r.num("coupon_id", 0));
		int at = r.num("sel_id", 0);
		World.Seller s = world.sellerOf(at);
		String serial = r.str("serialnum");
		if (u == null)
			return result(6014);
		if (c == null)
			return result(6013);
		if (s == null || s.id != c.seller)
			return result(6012);
		Record h = null;
		if (r.has("sel_password")) {
			if (!s.password.equals(r.str("sel_password")))
				return result(6011);
			for (Record x : held)
				if (x.user == u.id && x.coupon == c.id && x.serial.equals(serial))
					h = x;
			if (h == null)
				return result(6002);
		} else if (!scans.containsKey(serial) || scans.get(serial)[0] != c.id) {
			return result(6002);
		}
		int spend = r.num("user_input_score", 0);
		if (spend < 0 || spend > u.score || c.category == 3 && spend > number(c.scoreLimit))
			return result(6100);
		held.remove(h);
		scans.remove(serial);
		used.add(0, record(u.id, c.id, at, serial));
		if (c.category == 3)
			u.score += number(accounts.vip(u) ? c.vip : c.common) / 10 - spend;
		return result(6001);
	}

	private static int number(String s) {
		try {
			return (int) Float.parseFloat(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** del_coupon.php: mode 1 deletes a held coupon, else a used-coupon record (either when not found); 200 or 404. */
	Object delete(WebService.Req r) {
		int rec = r.num("rec_id", 0);
		for (List<Record> list : r.str("mode").equals("1") ? List.of(held) : List.of(used, held))
			for (Iterator<Record> i = list.iterator(); i.hasNext();)
				if (i.next().rec == rec) {
					i.remove();
					return map("responseCode", 200);
				}
		return map("responseCode", 404);
	}

	/** qrcode.php?cou_id=C&sel_id=S (a seller's QR code): the coupon and a serial number for use_coupon.php. */
	Object scan(WebService.Req r) {
		World.Coupon c = world.coupon(r.num("cou_id", 0));
		int at = r.num("sel_id", 0);
		World.Seller s = world.sellerOf(at);
		if (c == null || s == null || s.id != c.seller || !current(c))
			return map("resultCode", 6013, "couImageURL", "", "couTitle", "", "couPrimeValue", "", "couVIPValue", "",
					"couCommonValue", "", "categoryID", 0, "sellerID", 0, "serialnum", "", "couponID", 0,
					"scoreUpperLimit", "0", "isVIPLimit", 0);
		String serial = String.format("%08d", random.nextInt(100000000));
		scans.put(serial, new int[] { c.id, at });
		return map("resultCode", 1, "couImageURL", c.image, "couTitle", c.title, "couPrimeValue", c.prime,
				"couVIPValue", c.vip, "couCommonValue", c.common, "categoryID", c.category, "sellerID", at,
				"serialnum", serial, "couponID", c.id, "scoreUpperLimit", c.scoreLimit, "isVIPLimit", c.vipOnly ? 1 : 0);
	}

	/** getSnack.php: the city's snack (fast food) sellers. */
	Object snackSellers(WebService.Req r) {
		int city = r.num("cityID", -1);
		List<Object> out = new ArrayList<Object>();
		for (World.Seller s : world.sellers)
			if ((city < 0 || s.city == city) && world.inCategory(s.category, world.snackCategory))
				out.add(seller(s, null, null));
		return out;
	}

	/** getSnackDetail.php: no mode = seller sellerID (its brief as content); mode 1 = its coupons; mode 2 = branches of coupon couponID's seller, pages of 20. */
	Object snackDetail(WebService.Req r) {
		String mode = r.str("mode");
		if (mode.equals("2")) {
			World.Coupon c = world.coupon(r.num("couponID", 0));
			List<Object> out = new ArrayList<Object>();
			if (c != null) {
				World.Seller s = world.seller(c.seller);
				for (World.Branch b : page(s.branches, r.num("page", 0)))
					out.add(seller(s, b, null));
			}
			return out;
		}
		World.Seller s = world.seller(r.num("sellerID", 0));
		if (mode.equals("1"))
			return s == null ? new ArrayList<Object>() : coupons(couponsOf(s), null);
		if (s == null)
			return null;
		Map<String, Object> m = seller(s, null, null);
		m.put("content", encode(s.brief)); // the snack screen shows it as plain text
		return m;
	}

	/** seller_detail.php: seller sel_id (a branch id names its seller). */
	Object sellerDetail(WebService.Req r) {
		World.Seller s = world.sellerOf(r.num("sel_id", 0));
		return s == null ? null : seller(s, null, null);
	}

	/** get_coupons_by_sellerID.php: the seller's current coupons. */
	Object sellerCoupons(WebService.Req r) {
		World.Seller s = world.sellerOf(r.num("seller_id", 0));
		return s == null ? new ArrayList<Object>() : coupons(couponsOf(s), null);
	}

	/** getBranchList.php: the branches of coupon cou_id's seller, nearest first. */
	Object branches(WebService.Req r) {
		World.Coupon c = world.coupon(r.num("cou_id", 0));
		List<Object> out = new ArrayList<Object>();
		if (c == null)
			return out;
		World.Seller s = world.seller(c.seller);
		final double[] at = r.position("sel_latitude", "sel_longitude");
		List<World.Branch> list = new ArrayList<World.Branch>(s.branches);
		if (at != null)
			list.sort(Comparator.comparingDouble(b -> World.km(b, at)));
		for (World.Branch b : list)
			out.add(seller(s, b, at));
		return out;
	}

	/** registeErrorInfo.php: a user's report of wrong seller data (1 phone, 2 address, 3 map position), logged. */
	Object errorReport(WebService.Req r) {
		World.Seller s = world.sellerOf(r.num("sellerID", 0));
		if (s == null)
			return map("responseCode", 404);
		System.out.println("Error report: seller " + s.id + " " + s.name + ", type " + r.str("errorType")
				+ (r.has("userID") ? ", user " + r.str("userID") : ""));
		return map("responseCode", 200);
	}
}
