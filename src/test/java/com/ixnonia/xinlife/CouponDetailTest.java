/*
 * Drives the coupon detail screen end to end against the web service that StandIn.start() brings
 * up, using real app entry points: UIHelper opens screens, LoginActivity signs in, and the
 * personal-centre loaders fill the application's lists. Each test gets a fresh server handle, the
 * shared BaseApplication and a blank host Activity, then opens a coupon by id. Drive lets the main
 * looper run until each remote answer shows up on screen. Helper order matters: a user must be
 * logged in before getIt, and getIt with the use-now choice comes before panel and use. The
 * application fields userID, userscore, perGetCoupons and perUsedCoupons are read and sometimes
 * overwritten directly.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.AddressActivity;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.CouponBottomDetailActivity;
import com.ixnonia.xinlife.activity.CouponsDetailActivity;
import com.ixnonia.xinlife.activity.FendianListActivity;
import com.ixnonia.xinlife.activity.LoginActivity;
import com.ixnonia.xinlife.activity.OtherParternersActivity;
import com.ixnonia.xinlife.activity.SellerDetailActivity;
import com.ixnonia.xinlife.activity.base.ARegisterActivity;
import com.ixnonia.xinlife.adapter.MyPagerAdapter;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.MyContent;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.navigation.NavigationFragmentBase;
import com.ixnonia.xinlife.personalcenter.PersonalCenterBase;
import com.ixnonia.xinlife.util.UIHelper;

import net.tsz.afinal.FinalDb;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {

	/**
	 * Counts users across every test in this JVM; newUser combines it with System.nanoTime so each
	 * registration gets an e-mail address not used before.
	 */
	private static int users;
	private WebService server;
	private BaseApplication app;
	private Activity host;

	@Before
	public void setUp() {
		// Reassigned before every test so that server.setGrantVip and server.plainRequests act on
		// the service this test's requests reach.
		server = StandIn.start();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// A started, resumed plain Activity that serves only as the Context from which UIHelper
		// and the loaders launch screens.
		host = Robolectric.setupActivity(Activity.class);
	}

	/** Opens coupon id as the lists do and waits until coupon_detail.php has answered. */
	private CouponsDetailActivity open(int id, int where) {
		// Only the id is set, so every field shown on screen must come from the detail request and
		// not from this object.
		CouponsInfo c = new CouponsInfo();
		c.setCouponID(id);
		UIHelper.showCouponsdetail(host, c, where);
		// Drive.started takes the intent UIHelper queued, launch builds the activity from it, and
		// shown waits until the title has been filled.
		return shown(Drive.launch(Drive.started(1000)));
	}

	private static CouponsDetailActivity shown(CouponsDetailActivity a) {
		// An empty title means the detail answer has not been applied yet, so a non-empty title is
		// the sign that loading is done; the wait is up to 10 s of looper time.
		assertTrue(Drive.until(() -> text(a, R.id.coupon_detail_coupon_title).length() > 0, 10000));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The point the map page (assets/sss2.html) reads through its MyContent bridge. */
	private static MyContent map(Activity a, int webView) {
		WebView web = (WebView) a.findViewById(webView);
		// Checking the loaded URL first makes sure the bridge object comes from the map page and
		// not from some other page.
		assertEquals("file:///android_asset/sss2.html", shadowOf(web).getLastLoadedUrl());
		return (MyContent) shadowOf(web).getJavascriptInterface("MyContent");
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks a button of the dialog shown last. */
	private static void dialogClick(int id) {
		// Only the most recently shown dialog is searched, so this must follow directly the click
		// that opened the dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static boolean toasted(String text) {
		// Compares only the latest toast, so a caller that expects the same text twice in a row
		// must first call ShadowToast.reset, as getIt does.
		return Drive.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** A user registered through the app's own registration processor; returns the login name. */
	private String newUser() {
		// For example, the third registration in a run gives
		// "coupondetail3.<nanoTime>@test.example".
		String email = "coupondetail" + (++users) + "." + System.nanoTime() + "@test.example";
		// A one-element array because the lambda below can only assign to a field or array
		// element, not to a local variable.
		boolean[] done = { false };
		ARegisterActivity r = new ARegisterActivity(host);
		r.setOnUpdateViewListener(t -> done[0] = true);
		r.sendMessage("券友", email, "secret1", false, "");
		// Waits only for the listener callback; whether registration succeeded shows later, when
		// logIn waits for a positive userID.
		assertTrue(Drive.until(() -> done[0], 5000));
		return email;
	}

	/** Logs in through LoginActivity as the user would. */
	private void logIn(Intent login, String name) {
		// Catches the case where the login prompt leads to some other screen before typing into
		// fields that screen lacks.
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity l = Drive.launch(login);
		((EditText) l.findViewById(R.id.login_name)).setText(name);
		((EditText) l.findViewById(R.id.login_password)).setText("secret1");
		click(l, R.id.login_submit);
		// A positive app.userID is how the test knows the login answer has been stored; 0 or less
		// counts as logged out.
		assertTrue(Drive.until(() -> app.userID > 0, 5000));
	}

	private void loggedIn() {
		logIn(new Intent(host, LoginActivity.class), newUser());
	}

	/** Main button, then "立即使用" (now) or "放入个人中心" in the dialog that follows. */
	private static void getIt(CouponsDetailActivity a, boolean now) {
		// Clearing the toast stops a same-text toast from an earlier get from satisfying the next
		// toasted check.
		ShadowToast.reset();
		click(a, R.id.coupon_detialed_getcoupon);
		// button_sure chooses use now and leads on to the use panel; button_cancel keeps the
		// coupon for the personal centre.
		dialogClick(now ? R.id.button_sure : R.id.button_cancel);
	}

	/** Waits for the use panel (after user_hold_coupon.php). */
	private static View panel(CouponsDetailActivity a) {
		// hint_information appears only once the panel has been built, so its presence is what the
		// wait checks.
		assertTrue(Drive.until(() -> a.findViewById(R.id.hint_information) != null, 5000));
		return a.findViewById(R.id.subbackground);
	}

	/** Types the merchant password (and points), submits, and returns the message shown. */
	private static String use(CouponsDetailActivity a, String password, String points) {
		((EditText) a.findViewById(R.id.seller_password)).setText(password);
		((EditText) a.findViewById(R.id.inputscore)).setText(points);
		click(a, R.id.submyButton);
		// The result area becomes visible only when the redeem request has answered, whether it
		// was accepted or refused.
		assertTrue(Drive.until(() -> a.findViewById(R.id.showresult).getVisibility() == View.VISIBLE, 5000));
		return text(a, R.id.showmessage);
	}

	/** The user's held coupons, as the personal centre loads them into perGetCoupons. */
	private List<CouponsInfo> held() {
		// Cleared first because the listener appends, and a stale entry would end the wait before
		// the new page arrives.
		app.perGetCoupons.clear();
		PersonalCenterBase base = new PersonalCenterBase(host);
		base.setOnUpdateViewListener(t -> app.perGetCoupons.addAll((List<CouponsInfo>) t));
		// Asks for page 0; the listener copies the delivered list into app.perGetCoupons, which is
		// the list the tests then read.
		base.AinitMyCouponsInfo(0);
		assertTrue(Drive.until(() -> !app.perGetCoupons.isEmpty(), 5000));
		return app.perGetCoupons;
	}

	@Test
	public void showsCouponWithAlbumPricesSellerBranchesAndMap() {
		CouponsDetailActivity a = open(1, 0);
		assertEquals("全单8.8折", text(a, R.id.coupon_detail_coupon_title));
		// The album count comes from its own request after the title, so it needs its own wait.
		assertTrue(Drive.until(() -> text(a, R.id.tv_tujicount).equals("3"), 5000));
		ViewPager album = (ViewPager) a.findViewById(R.id.coupon_detail_image);
		assertEquals(3, album.getAdapter().getCount());
		// the thread that asked for the album has ended
		assertTrue(Drive.until(() -> Drive.threadsOf(CouponsDetailActivity.class).isEmpty(), 5000));
		album.setCurrentItem(2);
		// Position 2 of 3 is shown as "3/", so the shown index counts from 1.
		assertEquals("3/", text(a, R.id.tv_current));
		// The original price is absent for this coupon and comes out as a dash.
		assertEquals("-折", text(a, R.id.originalpricea));
		assertEquals("8.0折", text(a, R.id.coupon_detail_vip_price));
		assertEquals("8.8折", text(a, R.id.coupon_detail_common_price));
		assertTrue(text(a, R.id.coupon_detail_valid).startsWith("有效期："));
		// The distance must have three decimal places, for example "1.234km"; the digits depend on
		// the computed position.
		assertTrue(text(a, R.id.distance).matches("\\d+\\.\\d{3}km"));
		assertEquals("老北京涮肉坊", text(a, R.id.sellername));
		assertEquals("电话:010-65250101", text(a, R.id.sellerphone));
		assertEquals("查看全部3家分店", text(a, R.id.branch_num));
		// The map's latitude is compared with a tolerance of 1e-6 because it is a double.
		assertEquals(39.9142, map(a, R.id.webview_coupondetail).getLatitude(), 1e-6);
	}

	@Test
	public void gettingAsksToLogInThenGetsAndOpensTheUsePanel() {
		CouponsDetailActivity a = open(5, 0);
		// No user is logged in yet, so pressing get asks for a login instead of sending a request.
		click(a, R.id.coupon_detialed_getcoupon);
		assertEquals("您还未登录，是否现在登录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		dialogClick(R.id.button_sure);
		// Confirming the prompt starts LoginActivity; logIn takes that queued intent and signs in
		// a newly registered user.
		logIn(Drive.started(1000), newUser());
		getIt(a, true);
		assertTrue(toasted("成功获取优惠券"));
		// Choosing use now after a successful get opens the panel on the same screen.
		assertTrue(panel(a).isShown());
		assertEquals("使用优惠券", text(a, R.id.coupon_detialed_getcoupon));
	}

	@Test
	public void gettingTellsEachRefusal() {
		loggedIn();
		CouponsDetailActivity a = open(1, 0);
		getIt(a, false);
		// The first get of coupon 1 succeeds; getting it again on a fresh screen goes over the
		// per-user limit.
		assertTrue(toasted("成功获取优惠券"));
		a = open(1, 0);
		getIt(a, false);
		assertTrue(toasted("超过个人可用的优惠券数量"));
		getIt(open(8, 0), false);
		// The expected text keeps its trailing space exactly as the app shows it.
		assertTrue(toasted("普通用户无法获取 "));
		// Setting an id the service does not know makes the next get return the invalid-user
		// refusal.
		app.userID = 999999; // a user the server no longer knows
		getIt(open(2, 0), false);
		assertTrue(toasted("无效的用户"));
	}

	@Test
	public void usesTheHeldCouponOnScreenWithSellerPointsAndPassword() {
		loggedIn();
		getIt(open(3, 0), false);
		assertTrue(toasted("成功获取优惠券"));
		getIt(open(4, 0), false);
		assertTrue(toasted("成功获取优惠券"));
		List<CouponsInfo> held = held();
		// The personal centre lists the newest held coupon first: coupon 4, taken after coupon 3,
		// sits at index 0.
		assertEquals(4, held.get(0).getCouponID());
		CouponsInfo three = held.get(1);
		// Opens coupon 3 the way the personal centre does, with the held copy that carries its
		// serial number.
		UIHelper.personshowCouponsdetail(host, three, 2, 1);
		CouponsDetailActivity a = shown(Drive.launch(Drive.started(1000)));
		assertEquals("使用优惠券", text(a, R.id.coupon_detialed_getcoupon));
		click(a, R.id.coupon_detialed_getcoupon);
		panel(a);
		assertEquals("交易码：" + three.getSerialnum(), text(a, R.id.hint_information));
		ListView sellers = (ListView) a.findViewById(R.id.listView1);
		// The seller list is filled only after the arrow is clicked, which is why the count is
		// read afterwards.
		click(a, R.id.arrow);
		assertEquals(3, sellers.getCount());
		// Picking row 1 selects the branch; its name and that seller's point limits then show in
		// the panel.
		sellers.performItemClick(null, 1, 1);
		assertEquals("老北京涮肉坊(前门店)", text(a, R.id.cost_numbers));
		assertEquals("使用积分上限50", text(a, R.id.limitscore));
		assertEquals("可用积分100", text(a, R.id.couponuserscore));
		((EditText) a.findViewById(R.id.inputscore)).setText("60");
		// With 60 points typed against a limit of 50, submitting is refused locally with a toast
		// before any request is made.
		click(a, R.id.submyButton);
		assertTrue(toasted("输入积分超过最高可使用积分"));
		// The final value 17.0 is 30 points taken off a base of 20 yuan, since 30 points count as
		// 3.0 (20 - 3.0 = 17.0).
		assertEquals("验证成功！最终享受的优惠为为:17.0元", use(a, "1234", "30"));
		// Redeeming removes coupon 3 from the held list, so only coupon 4 remains.
		assertEquals(1, app.perGetCoupons.size());
		assertEquals(4, app.perGetCoupons.get(0).getCouponID());
		assertEquals(72, app.userscore);
		// plainRequests must return an empty list: every request in this test, the password and
		// session included, has to have gone over TLS.
		assertEquals("the seller's password and the session only over TLS", List.of(), server.plainRequests());
	}

	@Test
	public void useTellsEachRefusal() {
		loggedIn();
		CouponsDetailActivity a = open(5, 0);
		getIt(a, true);
		assertTrue(toasted("成功获取优惠券"));
		panel(a);
		List<CouponsDetailActivity> more = new ArrayList<CouponsDetailActivity>();
		CouponsInfo five = held().get(0);
		// Opens three more screens for the same held coupon, each with its panel ready, so each
		// can try one redemption after the others.
		for (int i = 0; i < 3; i++) {
			UIHelper.showCouponsdetail(host, five, 2);
			more.add(shown(Drive.launch(Drive.started(1000))));
			click(more.get(i), R.id.coupon_detialed_getcoupon);
			panel(more.get(i));
		}
		// A wrong merchant password is refused and does not use the coupon up, so the later
		// screens can still try.
		assertEquals("使用优惠劵失败，商家密码错误。", use(a, "0000", ""));
		click(a, R.id.backbutton);
		// The back button finishes the detail screen.
		assertTrue(a.isFinishing());
		assertEquals("验证成功！您是普通用户\n享受的服务为:7.5折", use(more.get(0), "5678", ""));
		// After the first success, the same coupon is refused as already verified.
		assertEquals("优惠券已验证，不能重复验证。", use(more.get(1), "5678", ""));
		app.userID = 999999; // a user the server no longer knows
		assertEquals("使用优惠劵失败，无效的用户。", use(more.get(2), "5678", ""));
	}

	@Test
	public void usingACashCouponWithoutACommonValueTellsADash() {
		loggedIn();
		CouponsDetailActivity a = open(16, 0);
		// Coupon 16 has no common value, and both the price line and the redeem message show a
		// dash in its place.
		assertEquals("-元", text(a, R.id.coupon_detail_common_price));
		getIt(a, true);
		assertTrue(toasted("成功获取优惠券"));
		panel(a);
		assertEquals("验证成功！最终享受优惠为:-元", use(a, "4321", ""));
	}

	@Test
	public void deletingAUsedRecordDropsItsRow() {
		loggedIn();
		// Coupons 6 and 10 are used with their own merchant passwords, 2468 and 1357, so that two
		// records exist.
		for (int id : new int[] { 6, 10 }) {
			CouponsDetailActivity a = open(id, 0);
			getIt(a, true);
			panel(a);
			assertTrue(use(a, id == 6 ? "2468" : "1357", "").startsWith("验证成功"));
		}
		PersonalCenterBase base = new PersonalCenterBase(host);
		base.setOnUpdateViewListener(t -> app.perUsedCoupons.addAll((List<CouponsInfo>) t));
		// Fills app.perUsedCoupons with page 0 of the used records through the listener; the wait
		// below expects exactly two.
		base.AinitUsedCouponsInfo(0);
		assertTrue(Drive.until(() -> app.perUsedCoupons.size() == 2, 5000));
		// Index 1 holds coupon 6, the older record, because the list is newest first.
		UIHelper.personshowCouponsdetail(host, app.perUsedCoupons.get(1), 3, 1);
		CouponsDetailActivity a = shown(Drive.launch(Drive.started(1000)));
		assertEquals("删除记录", text(a, R.id.coupon_detialed_getcoupon));
		click(a, R.id.coupon_detialed_getcoupon);
		// Two confirmations follow: the app's own dialog, then an AlertDialog that must be
		// accepted before the record is deleted.
		dialogClick(R.id.button_sure);
		assertTrue(Drive.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Drive.until(a::isFinishing, 1000));
		// Only coupon 10 is left, which shows that the deleted row was dropped from the shared
		// list.
		assertEquals(1, app.perUsedCoupons.size());
		assertEquals(10, app.perUsedCoupons.get(0).getCouponID());
	}

	@Test
	public void sharingAsksForVipWhichIsGrantedOnlyWhenTheStandInAllowsIt() {
		loggedIn();
		CouponsDetailActivity a = open(6, 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		click(a, R.id.iv_right_icon);
		// Runs a second of looper time so any answer to the share has had time to arrive before
		// the checks that nothing happened.
		Drive.idle(1000);
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, app.userInfo.getUserType());
		server.setGrantVip(true);
		try {
			click(a, R.id.iv_right_icon);
			assertTrue(Drive.until(() -> shadowOf(nm).size() == 1, 5000));
		} finally {
			server.setGrantVip(false);
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您已经成功升级为VIP用户，使用期限30天！", shadowOf(n).getContentText());
		assertEquals(1, app.userInfo.getUserType());
		List<NotificationInfo> notes = FinalDb.create(a).findAll(NotificationInfo.class);
		// Reads the last stored notification, since earlier tests may have left older rows in the
		// database.
		assertEquals("升级VIP通知", notes.get(notes.size() - 1).getTitle());
	}

	@Test
	public void opensPartnersMapSellerAndDialer() {
		CouponsDetailActivity a = open(1, 0);
		click(a, R.id.linearlayout3);
		Intent toPartners = Drive.started(1000);
		// After errorPage the partners request fails, the screen closes, and the network error
		// toast shows.
		StandIn.errorPage();
		OtherParternersActivity failed = Drive.launch(toPartners);
		assertTrue(Drive.until(failed::isFinishing, 5000));
		assertEquals("网络异常，加载失败！", ShadowToast.getTextOfLatestToast());
		// StandIn.start is called again so that relaunching the same intent gets a normal answer.
		StandIn.start();
		OtherParternersActivity partners = Drive.launch(toPartners);
		GridView grid = (GridView) partners.findViewById(R.id.gv_parterners);
		assertTrue(Drive.until(() -> grid.getAdapter() != null && grid.getCount() == 2, 5000));
		grid.performItemClick(null, 1, 1);
		// Tapping partner 1 opens its web address through an intent.
		assertEquals("http://tuan.example/dianping/1", Drive.started(1000).getDataString());

		click(a, R.id.navigationBtn);
		AddressActivity address = Drive.launch(Drive.started(1000));
		assertEquals("商家地址", text(address, R.id.tv_title));
		// The address screen loads the same map page and exposes the seller name through the same
		// bridge.
		assertEquals("老北京涮肉坊", map(address, R.id.my_wwebView).getPointTitle());

		click(a, R.id.rl_sellermessage);
		Intent seller = Drive.started(1000);
		// The seller screen is opened with only the seller id as an extra.
		assertEquals(1, seller.getIntExtra("sellerID", 0));
		SellerDetailActivity s = Drive.launch(seller);
		assertTrue(Drive.until(() -> text(s, R.id.seller_title).contains("老北京涮肉坊"), 5000));

		click(a, R.id.callphone);
		Intent dial = Drive.started(1000);
		// Dialling uses ACTION_DIAL with a tel: URI, so the number is shown in the dialer without
		// being called.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65250101", dial.getDataString());
	}

	@Test
	public void opensBranchesAndRichTextOfCouponAndAdvert() {
		CouponsDetailActivity a = open(1, 0);
		click(a, R.id.rl_fendian);
		FendianListActivity branches = Drive.launch(Drive.started(1000));
		ListView list = (ListView) branches.findViewById(R.id.fendian_list);
		// The branch list loads in its own screen; three rows match the "查看全部3家分店" label on the
		// detail screen.
		assertTrue(Drive.until(() -> list.getCount() == 3, 5000));

		click(a, R.id.linearlayout5);
		CouponBottomDetailActivity page = Drive.launch(Drive.started(1000));
		WebView web = (WebView) page.findViewById(R.id.wv1);
		assertTrue(Drive.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
		// The rich text is handed to the web view with loadDataWithBaseURL; the test checks that
		// the coupon's rules are in it.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每桌限用一张"));

		NavigationFragmentBase ads = new NavigationFragmentBase(host);
		ads.setOnUpdateViewListener(t -> { });
		// The listener does nothing; the test waits on app.adverts, which this loader fills.
		ads.initAdDate();
		assertTrue(Drive.until(() -> app.adverts.size() > 3, 5000));
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < app.adverts.size(); i++)
			pages.add(new View(host));
		ViewPager pager = new ViewPager(host);
		pager.setAdapter(new MyPagerAdapter(host, pages));
		// Instantiating position 3 through MyPagerAdapter is what lets the click on pages.get(3)
		// below start that advert's screen.
		pager.getAdapter().instantiateItem((View) pager, 3);
		pages.get(3).performClick();
		page = Drive.launch(Drive.started(1000));
		assertEquals("会员日", text(page, R.id.tv_title));
		WebView adWeb = (WebView) page.findViewById(R.id.wv1);
		assertTrue(Drive.until(() -> shadowOf(adWeb).getLastLoadDataWithBaseURL() != null, 5000));
		assertTrue(shadowOf(adWeb).getLastLoadDataWithBaseURL().data.contains("每月8日"));
	}
}
