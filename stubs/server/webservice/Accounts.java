package webservice;

import static webservice.WebService.map;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** Users of the stand-in: registration, log in, profile, SMS and e-mail codes, points and the VIP tier. */
final class Accounts {

	static class User {
		int id, score, city;
		String login, password, nickname, avatar, phone;
		boolean isNew = true;
		long vipUntil;
	}

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** Last code sent per phone number or e-mail address. */
	final Map<String, String> codes = new HashMap<String, String>();
	boolean grantVip;
	private final Set<String> verifiedPhones = new HashSet<String>();
	/** Phone verified by sms.php per session: registration in that session links it to the account. */
	private final Map<String, String> sessionPhones = new HashMap<String, String>();
	private final Set<String> recoveringPhones = new HashSet<String>();
	private final Map<String, long[]> failures = new HashMap<String, long[]>();
	private final Set<String> usedActivationCodes = new HashSet<String>();
	private final Map<String, Integer> orders = new LinkedHashMap<String, Integer>();
	private final World world;
	private final Map<String, byte[]> uploads;
	private final Random random = new Random();
	private int nextId = 1;

	Accounts(World world, Map<String, byte[]> uploads) {
		this.world = world;
		this.uploads = uploads;
	}

	User user(String id) {
		try {
			return users.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	boolean vip(User u) {
		return u != null && u.vipUntil > System.currentTimeMillis();
	}

	private User byLogin(String login) {
		for (User u : users.values())
			if (login.equals(u.login) || login.equals(u.phone))
				return u;
		return null;
	}

	private Map<String, Object> profile(User u, int code) {
		return map("responseCode", code, "userID", u.id, "avatarURL", u.avatar, "userNickname", u.nickname,
				"userType", vip(u) ? 1 : 0, "isNew", u.isNew ? "1" : "0", "userScore", String.valueOf(u.score));
	}

	private static Map<String, Object> code(int code) {
		return map("responseCode", code);
	}

	private String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private User create(String login, String password, String nickname, String avatar) {
		User u = new User();
		u.id = nextId++;
		u.login = login;
		u.password = password;
		u.nickname = nickname.isEmpty() ? login.replaceAll("@.*", "") : nickname;
		u.avatar = avatar.isEmpty() ? "http://img.example/img/avatar.png" : avatar;
		u.score = world.newUserScore;
		users.put(u.id, u);
		return u;
	}

	/** user_login.php: 21000 with the profile; 20000/20001 empty, 20002 wrong password, 20003 after 5 wrong in a minute, 20005 unknown. */
	Object login(WebService.Req r) {
		String name = r.str("usr_login_name").trim(), password = r.str("usr_password");
		if (name.isEmpty())
			return code(20000);
		if (password.isEmpty())
			return code(20001);
		User u = byLogin(name);
		if (u == null)
			return code(20005);
		long now = System.currentTimeMillis();
		long[] f = failures.get(name);
		if (f != null && f[0] >= 5 && now - f[1] < 60000)
			return code(20003);
		if (!password.equals(u.password)) {
			failures.put(name, new long[] { f == null || now - f[1] >= 60000 ? 1 : f[0] + 1, now });
			return code(20002);
		}
		failures.remove(name);
		u.city = r.num("cityID", u.city);
		Map<String, Object> answer = profile(u, 21000);
		u.isNew = false;
		return answer;
	}

	/** addUserByThirdParty.php: finds or creates the user of (thirdParty, social_uid). */
	Object thirdParty(WebService.Req r) {
		String login = r.str("thirdParty") + ":" + r.str("social_uid");
		if (r.str("social_uid").isEmpty())
			return map("responseCode", 20000, "msg", "social_uid missing");
		User u = byLogin(login);
		if (u == null)
			u = create(login, "", r.str("username"), r.str("headurl"));
		return map("responseCode", 21000, "userID", u.id, "avatarURL", u.avatar, "userNickname", u.nickname,
				"isNew", u.isNew ? "1" : "0", "userScore", String.valueOf(u.score), "isVIP", vip(u) ? 1 : 0, "msg", "ok");
	}

	/** save_user_profile.php: no query = registration; ?user_id=N with a nickname = new nickname; else the avatar. */
	Object saveProfile(WebService.Req r) {
		if (!r.has("user_id"))
			return register(r);
		User u = user(r.str("user_id"));
		if (u == null)
			return code(31002);
		if (r.has("nickname")) {
			String nickname = r.str("nickname").trim();
			if (nickname.isEmpty())
				return code(31001);
			u.nickname = nickname;
			return profile(u, 31000);
		}
		if (!r.files.containsKey("imageToUpload"))
			return code(31001);
		u.avatar = "http://img.example" + upload(u, r.files.get("imageToUpload"));
		return profile(u, 31000);
	}

	private String upload(User u, byte[] image) {
		String path = "/img/avatar/" + u.id + "_" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, image);
		return path;
	}

	/**
	 * 11000 + userID; 10005 login name neither e-mail nor phone, 10006 no password, 10002 taken, 10007 phone not verified by sms.php.
	 * The phone verified by sms.php in the same session becomes the account's phone (log in and send_sms.php recovery by it).
	 */
	private Object register(WebService.Req r) {
		String login = r.str("usr_login_name").trim(), password = r.str("usr_password");
		boolean phone = login.matches("1\\d{10}");
		if (!phone && !login.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))
			return code(10005);
		if (password.isEmpty())
			return code(10006);
		if (byLogin(login) != null)
			return code(10002);
		if (phone && !verifiedPhones.contains(login))
			return code(10007);
		User u = create(login, password, r.str("nickname").trim(), "");
		u.phone = phone ? login : sessionPhones.remove(r.str("sess_id"));
		u.city = r.num("cityID", 0);
		if (r.files.containsKey("imageToUpload"))
			u.avatar = "http://img.example" + upload(u, r.files.get("imageToUpload"));
		return map("responseCode", 11000, "userID", u.id);
	}

	/** user_detail.php: the profile (21000), or 20005 without userID for an unknown user. */
	Object detail(WebService.Req r) {
		User u = user(r.str("user_id"));
		return u == null ? code(20005) : profile(u, 21000);
	}

	/** sms.php, registration: state 0 sends a code (1000; 1005 number already registered), state 1 checks it (2000/2001). */
	Object registerSms(WebService.Req r) {
		String phone = r.str("phone").trim();
		if (r.str("state").equals("0")) {
			if (byLogin(phone) != null)
				return code(1005);
			if (!phone.matches("1\\d{10}"))
				return code(1001);
			sms(phone);
			return code(1000);
		}
		if (r.str("state").equals("1") && checkCode(phone, r.str("sms_code"))) {
			verifiedPhones.add(phone);
			sessionPhones.put(r.str("sess_id"), phone);
			return code(2000);
		}
		return code(2001);
	}

	/** send_sms.php, password recovery: state 0 sends a code (1000; 1005 no such account), 1 checks it (2000/2001), 2 sets newPassword (3000/3001). */
	Object recoverSms(WebService.Req r) {
		String phone = r.str("phone").trim();
		User u = byLogin(phone);
		switch (r.str("state")) {
		case "0":
			if (u == null)
				return code(1005);
			sms(phone);
			return code(1000);
		case "1":
			if (u != null && checkCode(phone, r.str("sms_code"))) {
				recoveringPhones.add(phone);
				return code(2000);
			}
			return code(2001);
		case "2":
			if (u == null || r.str("newPassword").isEmpty() || !recoveringPhones.remove(phone))
				return code(3001);
			u.password = r.str("newPassword");
			failures.remove(phone);
			return code(3000);
		default:
			return code(1001);
		}
	}

	private void sms(String phone) {
		String code = newCode();
		codes.put(phone, code);
		// No text message is sent here; the code is only printed to standard output, where a
		// tester can read it for the check in state 1.
		System.out.println("SMS to " + phone + ": code " + code);
	}

	private boolean checkCode(String to, String code) {
		return !code.isEmpty() && code.trim().equals(codes.get(to));
	}

	/** resetPassword.php: 200, or 20005 unknown user, 20002 wrong current password, 20001 empty new one. */
	Object changePassword(WebService.Req r) {
		User u = user(r.str("userID"));
		if (u == null)
			return code(20005);
		if (!r.str("currentPassword").equals(u.password))
			return code(20002);
		if (r.str("newPassword").isEmpty())
			return code(20001);
		u.password = r.str("newPassword");
		return code(200);
	}

	/** send_email.php: mails a new password (200); 404 empty name, 505 no such account. */
	Object email(WebService.Req r) {
		String login = r.str("usr_login_name").trim();
		if (login.isEmpty())
			return code(404);
		User u = byLogin(login);
		if (u == null || !login.contains("@"))
			return code(505);
		u.password = newCode();
		codes.put(login, u.password);
		failures.remove(login);
		// No mail is sent; the new password is only printed to standard output.
		System.out.println("E-mail to " + login + ": code " + u.password + " (your new password)");
		return code(200);
	}

	/** activeVIP.php: 11000 + responseDay only while grantVip; 10001 empty, 10002 invalid, 10003 used, 10006 unknown user. */
	Object activateVip(WebService.Req r) {
		User u = user(r.str("userID"));
		String code = r.str("activeCode").trim();
		if (u == null)
			return code(10006);
		if (code.isEmpty())
			return code(10001);
		// Codes are not looked up in any list here: while grantVip is set, any non-empty code not
		// used before is accepted.
		if (!grantVip)
			return code(10002);
		if (!usedActivationCodes.add(code))
			return code(10003);
		extendVip(u);
		return map("responseCode", 11000, "responseDay", world.vipDays);
	}

	/** canUpdateVIP.php (VIP for sharing): result_code 1001 + validity_period only while grantVip, else 1002. */
	Object shareVip(WebService.Req r) {
		User u = user(r.str("user_id"));
		if (u == null || !grantVip)
			return map("result_code", 1002, "validity_period", 0);
		extendVip(u);
		return map("result_code", 1001, "validity_period", world.vipDays);
	}

	private void extendVip(User u) {
		u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + world.vipDays * World.DAY;
	}

	/** UPMP/core/updateVIP.php: a UnionPay order number (tn) for the user; "" for an unknown user. */
	Object order(WebService.Req r) {
		User u = user(r.str("userID"));
		if (u == null)
			return map("tn", "");
		String tn = String.format("%d%04d", System.currentTimeMillis(), orders.size() + 1);
		orders.put(tn, u.id);
		// No UnionPay payment takes place; the order is only recorded and printed, and nothing
		// here ever marks it paid.
		System.out.println("UnionPay order " + tn + " for user " + u.id + " (unpaid)");
		return map("tn", tn);
	}

	/** notify_city_changed.php: remembers the user's city. */
	Object cityChanged(WebService.Req r) {
		User u = user(r.str("user_id"));
		if (u == null)
			return code(20005);
		u.city = r.num("city_id", u.city);
		return code(200);
	}
}
