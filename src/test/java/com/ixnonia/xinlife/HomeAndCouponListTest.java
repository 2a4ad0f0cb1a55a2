/*
 * Walks a new user through the launcher, guide and city list to the main screen, then checks the
 * home tab, adverts, coupon lists with paging and filters, search and scan-to-redeem. Every test
 * starts and ends by clearing the static home fragment and calling StandIn.start, and some set
 * location.* system properties first to choose where the user is. Screens started by the app are
 * taken with next, which also checks the target class, and launched with Drive.launch. Touch
 * helpers send raw MotionEvents so that the lists' own pull and paging code runs. Dialogs and
 * popups are found through Robolectric's shadows.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sortlistview.SortModel;
import com.google.zxing.CaptureActivity;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.ConpousListActivity;
import com.ixnonia.xinlife.activity.CouponBottomDetailActivity;
import com.ixnonia.xinlife.activity.CouponsDetailActivity;
import com.ixnonia.xinlife.activity.EventActivity;
import com.ixnonia.xinlife.activity.LoginActivity;
import com.ixnonia.xinlife.activity.LogoActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.NewCoupons;
import com.ixnonia.xinlife.activity.NewSellerDetailActivity;
import com.ixnonia.xinlife.activity.NewSellerlistActivity;
import com.ixnonia.xinlife.activity.SearchActivity;
import com.ixnonia.xinlife.activity.SearchCouponsActivity;
import com.ixnonia.xinlife.activity.SellerMapActivity;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.widget.FlowIndicator;

/** Home, coupon lists, search, the advert coupon list and scan-to-redeem, as a new user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCouponListTest {

	/**
	 * The stand-in, its usual location, and a fresh home: the home fragment is a JVM-wide singleton, and
	 * each test's MainActivity (and the next class's) must get its own.
	 */
	@Before
	@After
	public void freshHome() {
		// Before and after each test, so that neither this class nor the next one sees a home
		// fragment from an earlier MainActivity.
		Drive.freshProcess();
		StandIn.start();
	}

	@Test
	public void homeShowsRecommendedAdvertsIntroCategoriesAndSearch() {
		MainActivity main = launchMain("北京");
		View home = home(main);
		ListView recommended = (ListView) home.findViewById(R.id.xListView);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// Both the recommended list and the advert pager fill from their own requests, so one wait
		// covers both: 4 rows and 5 pages.
		assertTrue(Drive.until(() -> recommended.getCount() == 4 && pager.getAdapter().getCount() == 5, 10000));
		assertEquals(5, ((FlowIndicator) home.findViewById(R.id.myView)).getCount());
		assertEquals("老北京涮肉坊 全单8.8折", text(home, R.id.tv_title));
		tapRow(recommended, 0);
		assertEquals(1, ((CouponsInfo) next(CouponsDetailActivity.class).getSerializableExtra("couponID")).getCouponID());

		int[] buttons = { R.id.button1, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
		// Each category button must start NewCoupons with the matching sort extra at the same
		// index; 0 is the default when the extra is missing.
		int[] sorts = { 1, 34, 36, 4, -1 };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(sorts[i], next(NewCoupons.class).getIntExtra("sort", 0));
		}
		home.findViewById(R.id.button2).performClick();
		next(NewSellerlistActivity.class);

		home.findViewById(R.id.sort_tital_edit).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.search).getVisibility());
		((EditText) home.findViewById(R.id.sort_tital_edit)).setText(" 火锅 ");
		home.findViewById(R.id.search).performClick();
		Intent search = next(SearchCouponsActivity.class);
		assertEquals("火锅", search.getStringExtra("sel_tag"));
		ListView found = (ListView) Drive.launch(search).findViewById(R.id.seller_inListView);
		assertTrue(Drive.until(() -> rows(found) == 3, 10000));

		View intro = home.findViewById(R.id.touminga);
		assertEquals(View.VISIBLE, intro.getVisibility());
		intro.performClick();
		assertEquals(View.GONE, intro.getVisibility());
		// Dismissing the intro overlay stores intro6 as "1", which keeps it hidden from then on.
		assertEquals("1", PrefsUtils.getValue(main, "intro6", "0"));
		main.findViewById(R.id.listMenu_1).performClick();
		// Switching to the first tab builds a new home view; the wait ends once its overlay is a
		// different view object from the one already dismissed.
		assertTrue(Drive.until(() -> home(main) != null && home(main).findViewById(R.id.touminga) != intro, 2000));
		assertEquals(View.GONE, home(main).findViewById(R.id.touminga).getVisibility());
	}

	@Test
	public void advertTapsOpenTheirScreensAndTheirPagesLoad() {
		ViewPager pager = (ViewPager) home(launchMain("北京")).findViewById(R.id.viewpager);
		assertTrue(Drive.until(() -> pager.getAdapter().getCount() == 5, 10000));
		Class<?>[] targets = { CouponsDetailActivity.class, NewSellerDetailActivity.class, EventActivity.class,
				CouponBottomDetailActivity.class, ConpousListActivity.class };
		Intent[] opened = new Intent[5];
		for (int i = 0; i < 5; i++) {
			// Advert i must open targets[i], so the adverts' order and kinds are fixed by this
			// array.
			page(pager, i).performClick();
			opened[i] = next(targets[i]);
		}
		assertEquals(1, ((CouponsInfo) opened[0].getSerializableExtra("couponID")).getCouponID());
		// The rich-text advert is opened with its id, 4, in the ad_id extra.
		assertEquals(4, opened[3].getIntExtra("ad_id", -1));

		Activity advert = Drive.launch(opened[3]);
		assertEquals("会员日", text(advert.getWindow().getDecorView(), R.id.tv_title));
		WebView web = (WebView) advert.findViewById(R.id.wv1);
		assertTrue(Drive.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每月8日"));

		ListView list = (ListView) Drive.launch(opened[4]).findViewById(R.id.xListView);
		assertTrue(Drive.until(() -> list.getAdapter() != null && list.getCount() == 3, 10000));
		tapRow(list, 0);
		assertEquals(1, ((CouponsInfo) next(CouponsDetailActivity.class).getSerializableExtra("couponID")).getCouponID());
	}

	@Test
	public void aSavedCityThatIsNotOpenBringsTheNotOpenDialog() {
		// The four location.* properties are set before the launch, and 深圳 is then not among the
		// open cities.
		locateIn("深圳", "22.5431", "114.0579", "深圳市福田区");
		launchMain("深圳");
		Dialog d = dialogWith(R.id.tv_title, "您所选择的城市并未开通。");
		d.findViewById(R.id.button_sure).performClick();
		// Pressing sure closes the not-open dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void couponListRelocatesPagesRefreshesAndFilters() {
		// noLocation is called before the launch and locateIn only after it, so the list screen
		// starts without a place, shows "定位中...", and moves on to the address once located.
		StandIn.noLocation();
		View home = home(launchMain("广州"));
		locateIn("广州", "23.1291", "113.2644", "广州市越秀区");
		home.findViewById(R.id.button6).performClick();
		NewCoupons list = Drive.launch(next(NewCoupons.class));
		assertEquals("定位中...", text(list, R.id.address));
		ListView lv = (ListView) list.findViewById(R.id.xListView);
		// The first page needs both the location and the coupon request, so the wait allows 15 s.
		assertTrue(Drive.until(() -> rows(lv) == 20, 15000));
		assertEquals("广州市越秀区", text(list, R.id.address));

		scrollToEnd(lv);
		// Page 1 adds only 5 rows, so 25 means everything is loaded and the footer says so.
		assertTrue(Drive.until(() -> rows(lv) == 25, 10000));
		assertEquals("已加载全部", text(lv, R.id.listview_foot_more));
		// Pull to refresh, then a drag while it reloads; the list must come back to one page of 20
		// and not add the refresh on top.
		pull(lv);
		scrollOn(lv);
		assertTrue(Drive.until(() -> rows(lv) == 20, 10000));

		// Distance row 2 is labelled "1KM" and gives 18 rows; row 5 goes back to 20.
		popupOf(list, R.id.coupons_main_button2).performItemClick(null, 2, 0);
		scrollOn(lv);
		assertEquals("1KM", text(list, R.id.coupons_main_text2));
		assertTrue(Drive.until(() -> rows(lv) == 18, 10000));
		popupOf(list, R.id.coupons_main_button2).performItemClick(null, 5, 0);
		assertTrue(Drive.until(() -> rows(lv) == 20, 10000));

		list.findViewById(R.id.coupons_main_button1).performClick();
		View sorts = popup();
		// 丽人 comes after its own 美发 in the service's list
		((ListView) sorts.findViewById(R.id.list)).performItemClick(null, 6, 0);
		assertEquals("美发", ((ListView) sorts.findViewById(R.id.list1)).getItemAtPosition(1));
		((ListView) sorts.findViewById(R.id.list)).performItemClick(null, 1, 0);
		ListView children = (ListView) sorts.findViewById(R.id.list1);
		// Every parent's child list starts with an "all" entry, so child 1 is the first real
		// category, here 火锅.
		assertEquals("全部美食", children.getItemAtPosition(0));
		children.performItemClick(null, 1, 0);
		scrollOn(lv);
		assertEquals("火锅", text(list, R.id.coupons_main_text1));
		// 火锅 gives 7 rows.
		assertTrue(Drive.until(() -> rows(lv) == 7, 10000));

		list.findViewById(R.id.iv_right_icon).performClick();
		next(SearchActivity.class);
		list.findViewById(R.id.iv_right_icona).performClick();
		next(SellerMapActivity.class);
	}

	@Test
	public void aFilteredCouponListLabelsEachRowByItsOwnCategory() {
		// With Beijing as the city the unfiltered list holds 10 rows.
		home(launchMain("北京")).findViewById(R.id.button6).performClick();
		NewCoupons list = Drive.launch(next(NewCoupons.class));
		ListView lv = (ListView) list.findViewById(R.id.xListView);
		assertTrue(Drive.until(() -> rows(lv) == 10, 15000));
		assertLabels(lv);
		list.findViewById(R.id.coupons_main_button1).performClick();
		View sorts = popup();
		((ListView) sorts.findViewById(R.id.list)).performItemClick(null, 2, 0);
		((ListView) sorts.findViewById(R.id.list1)).performItemClick(null, 3, 0);
		assertEquals("电影", text(list, R.id.coupons_main_text1));
		assertTrue(Drive.until(() -> rows(lv) == 2, 10000));
		assertLabels(lv);
	}

	/** Each coupon row on screen: 代金券 for a voucher (category 2), VIP价 for the others. */
	private static void assertLabels(ListView lv) {
		// Lets the list lay out after the load, since only children already present are checked.
		Drive.idle(100);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getItemAtPosition(lv.getFirstVisiblePosition() + i) instanceof CouponsInfo) {
				CouponsInfo c = (CouponsInfo) lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
				assertEquals(c.getCategoryID() == 2 ? "代金券:" : "VIP价:", text(lv.getChildAt(i), R.id.bingo));
			}
	}

	@Test
	public void searchHotTagsFillTheBoxAndResultsPageRefreshAndShowEmpty() {
		MainActivity main = launchMain("广州");
		SearchActivity search = Drive.launch(new Intent(main, SearchActivity.class));
		ViewGroup tags = (ViewGroup) search.findViewById(R.id.myviewgroup);
		// Three hot tags come from the service; tapping one copies its text into the search box.
		assertTrue(Drive.until(() -> tags.getChildCount() == 3, 10000));
		tags.getChildAt(2).performClick();
		assertEquals("粤菜", ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
		search.findViewById(R.id.search_bar).performClick();
		// The search button starts the results screen and finishes the search screen.
		assertTrue(search.isFinishing());
		ListView lv = (ListView) Drive.launch(next(SearchCouponsActivity.class)).findViewById(R.id.seller_inListView);
		assertTrue(Drive.until(() -> rows(lv) == 20, 10000));
		// A first page of 20 shows "加载更多"; after page 1 there are 25 rows and "已加载全部".
		assertEquals("加载更多", text(lv, R.id.listview_foot_more));
		scrollToEnd(lv);
		assertTrue(Drive.until(() -> rows(lv) == 25, 10000));
		assertEquals("已加载全部", text(lv, R.id.listview_foot_more));
		pull(lv);
		assertTrue(Drive.until(() -> rows(lv) == 20, 10000));
		// This toast uses a custom view, so its text is read from the view instead of from
		// getTextOfLatestToast.
		assertEquals("暂无新数据", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		search = Drive.launch(new Intent(main, SearchActivity.class));
		((EditText) search.findViewById(R.id.search_edittext)).setText("没有这家店");
		search.findViewById(R.id.search_bar).performClick();
		ListView none = (ListView) Drive.launch(next(SearchCouponsActivity.class)).findViewById(R.id.seller_inListView);
		// A search with no matches shows its message in the footer and no rows.
		assertTrue(Drive.until(() -> "很抱歉，还没有符合条件的合作商家".equals(text(none, R.id.listview_foot_more)), 10000));
		assertEquals(0, rows(none));
	}

	@Test
	public void searchResultsOfOneFullPageEndAtLoadMoreAndLeaveNoWorkerRunning() {
		// Threads that already ran before this test are ignored, so only workers started here
		// count.
		Set<Thread> before = Drive.threadsOf(SearchCouponsActivity.class);
		// no city chosen yet: 套餐 finds exactly one page of 20 across the cities
		SearchCouponsActivity search = Drive.launch(new Intent(RuntimeEnvironment.getApplication(), SearchCouponsActivity.class)
				.putExtra("sel_tag", "套餐"));
		ListView lv = (ListView) search.findViewById(R.id.seller_inListView);
		assertTrue(Drive.until(() -> rows(lv) == 20, 10000));
		assertEquals("加载更多", text(lv, R.id.listview_foot_more));
		scrollToEnd(lv);
		// One full page of 20 means the next page comes back empty; the footer then says
		// everything is loaded and no rows are added.
		assertTrue(Drive.until(() -> "已加载全部".equals(text(lv, R.id.listview_foot_more)), 10000));
		assertTrue("search workers still running",
				Drive.until(() -> before.containsAll(Drive.threadsOf(SearchCouponsActivity.class)), 2000));
	}

	@Test
	public void scanLeadsToLoginAndBackThenRedeemsWithPointsWithinTheLimit() throws Exception {
		MainActivity main = launchMain("北京");
		String user = "i8scan" + System.nanoTime() + "@test.example";
		// The user is created by posting to the service directly, so this phone is still logged
		// out when it scans.
		post("save_user_profile.php", "usr_login_name=" + user + "&usr_password=pw8");
		String code = "http://qrcodeserver.example/qrcode.php?cou_id=3&sel_id=101";

		Dialog d = scan(main, code, "满100减30元");
		// Logged out, the dialog shows the full price and the VIP discount and offers to log in.
		assertEquals("您还没有登录,此套餐原价为", text(d, R.id.tvfirst));
		assertEquals("100元", text(d, R.id.tvsecond) + text(d, R.id.tvthird));
		assertEquals("30元(VIP)优惠", text(d, R.id.tvseconda) + text(d, R.id.tvthirda));
		assertEquals("登录后验证使用", text(d, R.id.yanzheng));
		d.findViewById(R.id.yanzheng).performClick();
		Intent toLogin = next(LoginActivity.class);
		LoginActivity login = Drive.launch(toLogin);
		((EditText) login.findViewById(R.id.login_name)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText("pw8");
		login.findViewById(R.id.login_submit).performClick();
		assertTrue(Drive.until(login::isFinishing, 10000));
		// The login result is handed to MainActivity by hand, since the launched activities are
		// separate and nothing delivers it otherwise.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		d = dialogWith(R.id.yanzheng, "立即验证");
		assertEquals("普通用户", text(d, R.id.tvsecond));
		// Once logged in as a plain member, the same coupon offers 20 yuan off instead of the VIP
		// 30.
		assertEquals("20元优惠", text(d, R.id.tvseconda) + text(d, R.id.tvthirda));
		d.findViewById(R.id.yanzheng).performClick();
		dialogWith(R.id.tv_title, "验证成功！最终享受优惠为:20.0元");

		d = scan(main, code, "满100减30元");
		assertEquals(View.VISIBLE, d.findViewById(R.id.njifen).getVisibility());
		// The second scan shows the points area: at most 50 points on this coupon, 102 available.
		assertEquals("使用积分上限为50", text(d, R.id.limitscore));
		assertEquals("可用积分102", text(d, R.id.userscore));
		EditText points = (EditText) d.findViewById(R.id.inputscore);
		points.setText("60");
		d.findViewById(R.id.yanzheng).performClick();
		// Points over the limit are refused with a toast and the dialog stays open for a new
		// value.
		assertTrue(ShadowToast.showedToast("输入积分超过使用积分上限"));
		assertTrue(d.isShowing());
		points.setText("30");
		// 30 points show as 3.0 yuan, and the final discount becomes 20 - 3.0 = 17.0.
		assertEquals("3.0", text(d, R.id.money));
		d.findViewById(R.id.yanzheng).performClick();
		dialogWith(R.id.tv_title, "验证成功！最终享受优惠为:17.0元");
		// The user's points after the redemption are kept in preferences under userscore.
		assertEquals("74", PrefsUtils.getValue(main, "userscore", ""));

		d = scan(main, "http://qrcodeserver.example/qrcode.php?cou_id=1&sel_id=102", "全单8.8折");
		assertEquals("8.8折优惠", text(d, R.id.tvseconda) + text(d, R.id.tvthirda));
		// A discount coupon shows the rate and hides the points area.
		assertEquals(View.GONE, d.findViewById(R.id.njifen).getVisibility());

		d = scan(main, "http://qrcodeserver.example/qrcode.php?cou_id=16&sel_id=9", "VIP奶茶立减8元"); // no amount off for plain members
		assertEquals("-元优惠", text(d, R.id.tvseconda) + text(d, R.id.tvthirda));
		d.findViewById(R.id.yanzheng).performClick();
		dialogWith(R.id.tv_title, "验证成功！最终享受优惠为:-元");
		// plainRequests must not list "/qrcode.php": the scanned code's request has to have gone
		// over TLS.
		assertFalse("the scanned address is asked over TLS", StandIn.start().plainRequests().contains("/qrcode.php"));
	}

	// ---- helpers ----

	private static void locateIn(String city, String lat, String lng, String address) {
		System.setProperty("location.city", city);
		System.setProperty("location.latitude", lat);
		System.setProperty("location.longitude", lng);
		System.setProperty("location.address", address);
	}

	/** A new user: launcher, guide, city list (an open city, else the located one), then the main screen. */
	private static MainActivity launchMain(String city) {
		Drive.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixnonia.bingo", LogoActivity.class.getName()));
		Drive.launch(Drive.started(20000)).findViewById(R.id.welcome_start).performClick();
		Activity cities = Drive.launch(Drive.started(5000));
		GridView open = (GridView) cities.findViewById(R.id.citygridview);
		assertTrue(Drive.until(() -> open.getAdapter() != null && open.getCount() > 0, 20000));
		int pick = -1;
		for (int i = 0; i < open.getCount(); i++)
			if (city.equals(((SortModel) open.getItemAtPosition(i)).getCityname()))
				pick = i;
		if (pick >= 0)
			open.performItemClick(null, pick, 0);
		else
			cities.findViewById(R.id.locationcity).performClick();
		MainActivity main = Drive.launch(next(MainActivity.class));
		Drive.idle(200);
		// Drains every intent still queued, so the next call to next sees only screens that the
		// test itself triggers.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return main;
	}

	private static View home(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	private static Intent next(Class<?> target) {
		Intent i = Drive.started(2000);
		// A null intent is turned into a null class name, so a timeout fails with a readable
		// comparison and not a NullPointerException.
		assertEquals(target.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static int rows(ListView lv) {
		// An adapter not set yet counts as 0 rows, so waits can poll before the first load.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void tapRow(ListView lv, int position) {
		Drive.idle(100);
		// position counts data rows; adding the header count gives the adapter position, and
		// subtracting the first visible position gives the child.
		lv.performItemClick(lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()),
				position + lv.getHeaderViewsCount(), 0);
	}

	/** The page view the pager shows at position i. */
	private static View page(ViewPager pager, int i) {
		// Jumps without smooth scrolling, so scrollX is at the target page right away.
		pager.setCurrentItem(i, false);
		// A pager that has not been laid out has width 0, and the exact measure below would then
		// give every page zero size.
		assertTrue(pager.getWidth() > 0);
		pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
		pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
		for (int c = 0; c < pager.getChildCount(); c++)
			if (pager.getChildAt(c).getLeft() == pager.getScrollX())
				return pager.getChildAt(c);
		throw new AssertionError("no page " + i);
	}

	/** Scrolls to the footer and lets the list settle, as a fling to the end would. */
	private static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		Drive.idle(100);
		// setSelection alone does not report a scroll state, so the list's OnScrollListener is
		// told the scroll has stopped, which starts loading the next page.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top far enough to refresh, and lets go. */
	private static void pull(ListView lv) {
		lv.setSelection(0);
		Drive.idle(100);
		long t = SystemClock.uptimeMillis();
		// Twenty events from y 20 to 780 in 40 px steps, the first a down, all with the same time;
		// the up follows at 800.
		for (int y = 20; y <= 800; y += 40)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 800, 0));
	}

	/** Drags the list up with a finger while it reloads, as a user scrolls on. */
	private static void scrollOn(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Moves from the bottom toward the top in 40 px steps with the same event time, starting
		// with a down.
		for (int y = lv.getHeight() - 10; y >= 10; y -= 40)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, y == lv.getHeight() - 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 10, 0));
	}

	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails at once if the button did not leave a popup open.
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	private static ListView popupOf(Activity a, int button) {
		a.findViewById(button).performClick();
		return (ListView) popup().findViewById(R.id.list);
	}

	/** The latest shown dialog whose view id shows text, waiting for it. */
	private static Dialog dialogWith(int id, String text) {
		Dialog[] found = new Dialog[1];
		assertTrue(text, Drive.until(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Looks from the newest dialog back and returns the first one that is showing and has
			// this exact text in the view with this id.
			for (int i = shown.size() - 1; i >= 0; i--) {
				View v = shown.get(i).findViewById(id);
				// The assignment stores the dialog and always yields true, which ends the wait.
				if (shown.get(i).isShowing() && v != null && text.equals(((TextView) v).getText().toString()))
					return (found[0] = shown.get(i)) != null;
			}
			return false;
		}, 10000));
		return found[0];
	}

	/** Scans code with the scanner the home's scan button opens; returns the coupon dialog. */
	private static Dialog scan(MainActivity main, String code, String title) {
		// The home's choosecities button is the one that opens CaptureActivity.
		home(main).findViewById(R.id.choosecities).performClick();
		Intent i = next(CaptureActivity.class);
		Activity camera = Drive.launch(i);
		((EditText) camera.findViewById(android.R.id.edit)).setText(code);
		camera.findViewById(android.R.id.button1).performClick();
		// The scan result is handed back to MainActivity by hand, as for the login.
		shadowOf(main).receiveResult(i, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		return dialogWith(R.id.saomiaoName, title);
	}

	/** What another phone would have done: a request straight to the stand-in. */
	private static void post(String path, String form) throws Exception {
		// StandIn.start is called first so that this request reaches the same service the app
		// uses.
		StandIn.start();
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/web_service/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Reading the whole answer waits for the request to finish before the test goes on.
		c.getInputStream().readAllBytes();
	}
}
