package webservice;

import static webservice.WebService.encode;
import static webservice.WebService.map;
import static webservice.WebService.page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Events of the stand-in (list, detail, join, cancel, joined) and its announcements. */
final class Events {

	private final World world;
	private final Accounts accounts;
	/** Users who joined, per event id. */
	private final Map<Integer, Set<Integer>> joins = new HashMap<Integer, Set<Integer>>();

	Events(World world, Accounts accounts) {
		this.world = world;
		this.accounts = accounts;
	}

	private Set<Integer> joined(World.Event e) {
		if (!joins.containsKey(e.id))
			joins.put(e.id, new HashSet<Integer>());
		return joins.get(e.id);
	}

	/** An OfflineActivitiesInfo; isAttend for user u. */
	private Map<String, Object> json(World.Event e, Accounts.User u) {
		return map("eventID", e.id, "event_title", encode(e.title), "description", encode(e.description),
				"brief", e.brief, "location", e.location, "latitude", e.lat, "longitude", e.lng,
				"dateBegin", e.begin, "dateEnd", e.end, "posterURL", e.poster,
				"isAttend", u != null && joined(e).contains(u.id) ? 1 : 0,
				"current_num", e.joined + joined(e).size(), "maxNum", e.maxNum);
	}

	/** event.php: mode 0 list, 1 join, 2 cancel, 3 detail, 4 the user's joined events. */
	Object event(WebService.Req r) {
		Accounts.User u = accounts.user(r.str("user_id"));
		World.Event e = world.event(r.num("dat_id", 0));
		List<Object> out = new ArrayList<Object>();
		switch (r.str("mode")) {
		case "0":
			int city = r.num("cityID", -1), cat = r.num("dat_catid", 0);
			long[] window = window(r.num("dat_selid", 0));
			List<World.Event> found = new ArrayList<World.Event>();
			for (World.Event x : world.events)
				if ((city < 0 || x.city == city) && (cat <= 0 || x.category == cat)
						&& x.from < window[1] && x.until > window[0])
					found.add(x);
			found.sort((a, b) -> Long.compare(a.from, b.from));
			for (World.Event x : page(found, r.num("coupon_page", 0)))
				out.add(json(x, u));
			return out;
		case "1":
			return join(u, e);
		case "2":
			if (u == null)
				return code(40000);
			return code(e != null && joined(e).remove(u.id) ? 41000 : 40003);
		case "3":
			return e == null ? null : json(e, u);
		case "4":
			List<World.Event> mine = new ArrayList<World.Event>();
			for (World.Event x : world.events)
				if (u != null && joined(x).contains(u.id))
					mine.add(x);
			for (World.Event x : page(mine, r.num("dates_page", 0)))
				out.add(json(x, u));
			return out;
		default:
			return null;
		}
	}

	/** 41000 joined (or already); 40000 not logged in or no such event, 40001 VIP only, 40002 full. */
	private Object join(Accounts.User u, World.Event e) {
		if (u == null || e == null)
			return code(40000);
		if (joined(e).contains(u.id))
			return code(41000);
		if (e.vipOnly && !accounts.vip(u))
			return code(40001);
		if (e.maxNum > 0 && e.joined + joined(e).size() >= e.maxNum)
			return code(40002);
		joined(e).add(u.id);
		return code(41000);
	}

	private static Map<String, Object> code(int code) {
		return map("responseCode", code);
	}

	/** The time filter dat_selid: 0 all, 1 the coming week, 2 today, 3 tomorrow, 4 the weekend. */
	private static long[] window(int filter) {
		long today = World.today().getTimeInMillis();
		switch (filter) {
		case 1: return new long[] { System.currentTimeMillis(), today + 7 * World.DAY };
		case 2: return new long[] { today, today + World.DAY };
		case 3: return new long[] { today + World.DAY, today + 2 * World.DAY };
		case 4: return new long[] { World.saturday(), World.saturday() + 2 * World.DAY };
		default: return new long[] { Long.MIN_VALUE, Long.MAX_VALUE };
		}
	}

	/** get_anno.php: announcements after lastID, VIP ones only for VIP users. */
	Object announcements(WebService.Req r) {
		Accounts.User u = accounts.user(r.str("user_id"));
		boolean vip = accounts.vip(u) || r.str("is_VIP").equals("1");
		List<Object> out = new ArrayList<Object>();
		for (World.Notice n : world.announcements)
			if (n.id > r.num("lastID", 0) && (!n.vip || vip))
				out.add(map("ann_id", n.id, "title", n.title, "ann_time", n.time, "isVIP", n.vip ? 1 : 0,
						"brief", n.brief, "pic", n.pic, "description", encode(n.description)));
		return out;
	}
}
