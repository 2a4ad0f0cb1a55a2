/*
 * Runs the app's personal centre end to end under Robolectric. Each test builds a logged-in user
 * with loggedIn, puts coupons, used coupons and joined events on the server through the app's own
 * processor classes (get, use, join), then opens the centre through open or loggedInByFragment and
 * acts on it with real touches through touch and footer. That server data has to be in place
 * before the centre opens, because its lists load when it opens. Tests read the result from the
 * shared ShadowToast and ShadowDialog state and from the BaseApplication lists.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.CouponsDetailActivity;
import com.ixnonia.xinlife.activity.EventActivity;
import com.ixnonia.xinlife.activity.LoginActivity;
import com.ixnonia.xinlife.activity.LogoActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.base.ACouponsDetailActivity;
import com.ixnonia.xinlife.activity.base.AEventActivity;
import com.ixnonia.xinlife.activity.base.ARegisterActivity;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.GsonRequest;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.login.LoginFragment;
import com.ixnonia.xinlife.personalcenter.Personal;
import com.ixnonia.xinlife.personalcenter.PersonalCenter;

import webservice.WebService;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The personal centre (Personal), reached from the menu when logged in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	/** Each test is a fresh process: the app's NavigationFragment singleton must not carry over from an earlier test. */
	@Before
	public void freshProcess() {
		Drive.freshProcess();
	}

	/**
	 * The app started from the launcher (first run: guide, city list, main screen), a new user registered through
	 * the app's processor and logged in through LoginActivity from the menu; a VIP user earns VIP by sharing (canUpdateVIP.php, granted by the stand-in for this call) and logs in again.
	 */
	private static MainActivity loggedIn(String email, boolean vip) {
		// ws is kept so the VIP grant can be switched on around VerifyVIP and off again
		// afterwards.
		WebService ws = StandIn.start();
		Drive.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixnonia.bingo", LogoActivity.class.getName()));
		// Waits up to 20 s for the logo screen to start its successor, launches it and presses
		// welcome_start, which leads to the city grid launched on the next line.
		Drive.launch(Drive.started(20000)).findViewById(R.id.welcome_start).performClick();
		GridView cities = Drive.launch(Drive.started(5000)).findViewById(R.id.citygridview);
		// The city grid fills asynchronously, so the click at the next line waits for at least one
		// city.
		assertTrue(Drive.until(() -> cities.getAdapter() != null && cities.getCount() > 0, 20000));
		cities.performItemClick(null, 0, 0);
		MainActivity main = Drive.launch(Drive.started(5000));
		// While nobody is logged in, menu row listMenu_5 starts LoginActivity; open presses the
		// same row once logged in and gets Personal instead.
		main.findViewById(R.id.listMenu_5).performClick();
		Intent next = Drive.started(2000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Drive.launch(next);
		// The listeners are lambdas and cannot assign locals, so results land in this array: slot
		// 0 for the registration, slot 1 for the VIP check.
		Object[] done = new Object[2];
		ARegisterActivity register = new ARegisterActivity(login);
		register.setOnUpdateViewListener(t -> done[0] = t);
		// The nickname "pc" is what the centre later shows in niceng, and "secret1" must match the
		// password that logIn types.
		register.sendMessage("pc", email, "secret1", false, "");
		// Only the arrival of a callback is awaited; its content is not checked.
		assertTrue(Drive.until(() -> done[0] != null, 5000));
		logIn(login, email);
		if (vip) {
			ws.setGrantVip(true);
			try {
				AEventActivity share = new AEventActivity(main);
				share.setOnUpdateViewListener(t -> done[1] = t);
				share.VerifyVIP();
				assertTrue(Drive.until(() -> done[1] != null, 5000));
			} finally {
				// Reset in finally so that even a failed wait leaves the grant off for later
				// calls.
				ws.setGrantVip(false);
			}
			// The first LoginActivity has already finished in logIn, so a fresh one is launched
			// for the second log-in.
			logIn(Drive.launch(new Intent(main, LoginActivity.class)), email);
		}
		return main;
	}

	/**
	 * A log-in counts as done only once LoginActivity finishes; a wrong password keeps it open and
	 * the assert fails after 5 s.
	 */
	private static void logIn(LoginActivity login, String email) {
		((EditText) login.findViewById(R.id.login_name)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText("secret1");
		login.findViewById(R.id.login_submit).performClick();
		assertTrue(Drive.until(login::isFinishing, 5000));
	}

	/** The user gets coupon c n times (get_coupon.php, through the coupon screen's processor). */
	private static void get(MainActivity main, int c, int seller, int n) {
		// A new processor is made for each get, and every reply must carry result code 5001, so
		// the first refusal stops the test. For example, get(main, 14, 9, 21) leaves 21 holdings
		// of coupon 14.
		for (int i = 0; i < n; i++) {
			Object[] got = new Object[1];
			ACouponsDetailActivity a = new ACouponsDetailActivity(main);
			a.setOnUpdateViewListener(t -> got[0] = t);
			CouponsInfo info = new CouponsInfo();
			info.setCouponID(c);
			info.setSellerID(seller);
			a.ArequestWeb(info);
			assertTrue(Drive.until(() -> got[0] != null, 5000));
			assertEquals(5001, ((GsonRequest) got[0]).getResultCode());
		}
	}

	/** The user uses n held coupons at branch 901 (use_coupon.php, through the coupon screen's processor). */
	private static void use(MainActivity main, int n) {
		for (int i = 0; i < n; i++) {
			Object[] got = new Object[2];
			ACouponsDetailActivity a = new ACouponsDetailActivity(main);
			a.setOnUpdateViewListener(t -> got[0] = t);
			// Loads coupon 14's info first, because AuseCoupons takes the CouponsInfo that comes
			// back in got[0]; callers must therefore hold coupon 14 at least n times.
			a.AinitCouponsInfo(14);
			assertTrue(Drive.until(() -> got[0] != null, 5000));
			// The listener is swapped so that the use reply lands in got[1] and cannot be mistaken
			// for the info reply already in got[0].
			a.setOnUpdateViewListener(t -> got[1] = t);
			a.AuseCoupons((CouponsInfo) got[0], 901, "4321", 0);
			assertTrue(Drive.until(() -> got[1] != null, 5000));
			assertEquals(6001, ((GsonRequest) got[1]).getResultCode());
		}
	}

	/** The user joins events from..to (event.php mode=1, through the event screen's processor). */
	private static void join(MainActivity main, int from, int to) {
		// The bounds are inclusive: join(main, 107, 127) joins 21 events, one more than a first
		// page of 20.
		for (int e = from; e <= to; e++) {
			Object[] done = new Object[1];
			AEventActivity a = new AEventActivity(main);
			a.setOnUpdateViewListener(t -> done[0] = t);
			a.requestWeb(true, e);
			assertTrue(Drive.until(() -> done[0] != null, 5000));
		}
	}

	/** Menu row "personal centre": Personal in the content frame; returns its list with this id. */
	private static StickyListHeadersListView open(MainActivity main, int list) {
		main.findViewById(R.id.listMenu_5).performClick();
		// The wait's result is ignored; callers then wait on the returned list's own contents.
		Drive.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Personal, 2000);
		return main.findViewById(list);
	}

	/** Scrolls the list to its footer and returns the footer's text. */
	private static TextView footer(StickyListHeadersListView list) {
		// Selecting the last position brings the footer row into the layout, so the findViewById
		// after the idle can reach listview_foot_more.
		list.setSelection(list.getCount() - 1);
		Drive.idle(100);
		return list.findViewById(R.id.listview_foot_more);
	}

	/** A finger on the middle of v for holdMs; its window is in front again (login screen and loading dialogs gone), as the system would give it focus. */
	private static void touch(View v, long holdMs) {
		((ShadowViewRootImpl) Shadow.extract(v.getRootView().getViewRootImpl())).callWindowFocusChanged(true);
		Drive.idle(50);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Centre of v in window coordinates, matching the coordinates the root view expects when
		// it dispatches the touch.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		// The events go through the root's dispatch, so hit-testing, press state and long-press
		// timing run as for a real finger; holdMs of 1000 is used for long presses and 50 for
		// taps.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Drive.idle(holdMs);
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Drive.idle(50);
	}

	/** Offline, the next page fails and the footer offers it again. */
	private static void failNextPage(TextView more) {
		// The footer must be offering more when this is called; once offline, the tap's request
		// fails.
		StandIn.offline();
		touch(more, 50);
		assertTrue(Drive.until(() -> "网络不给力啊！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the failure the footer goes back to "点击加载更多", so the same tap can retry.
		assertEquals("点击加载更多", more.getText().toString());
		// Server access is restored before the caller retries.
		StandIn.start();
	}

	@Test
	public void heldCouponsShowUnderTheUserAndLoadPageByPage() {
		// Holdings: 21 of coupon 14 and 1 of coupon 1, 22 in all, so the first page holds 20 and
		// the retry after failNextPage adds the last 2.
		MainActivity main = loggedIn("pc1@i12.example", true);
		get(main, 14, 9, 21);
		get(main, 1, 1, 1);
		StickyListHeadersListView held = open(main, R.id.requestcoupons);
		assertTrue(Drive.until(() -> held.getAdapter().getCount() == 20, 5000));
		// With rows present the separate tab group is hidden; with empty lists it shows, as the
		// empty-list test asserts.
		assertEquals("one row of tabs: the list's sticky header", View.GONE, main.findViewById(R.id.message_radiogroup).getVisibility());
		assertEquals("pc", ((TextView) main.findViewById(R.id.niceng)).getText().toString());
		// The VIP user's score and the visible ifvip badge; an ordinary user's badge is GONE.
		assertEquals("100", ((TextView) main.findViewById(R.id.userScore)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ifvip).getVisibility());
		ImageView avatar = main.findViewById(R.id.personphoto);
		assertTrue(Drive.until(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 5000));
		// The first row shows coupon 1, which was got last, so the newest holding is listed first.
		assertEquals("涮肉全单8.8折，酒水除外", ((TextView) held.findViewById(R.id.itemCouponsIntroduce)).getText().toString());
		TextView more = footer(held);
		assertEquals("点击加载更多", more.getText().toString());
		failNextPage(more);
		touch(more, 50);
		assertTrue(Drive.until(() -> held.getAdapter().getCount() == 22, 5000));
		assertEquals("已加载全部", footer(held).getText().toString());
		// Once everything is loaded, a footer tap only shows a toast and adds no rows.
		touch(footer(held), 50);
		assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
		// The test treats child 1 of the list as the sticky header carrying the tab buttons;
		// tapping its text2 swaps the coupon list for the events list.
		View sticky = held.getChildAt(1);
		touch(sticky.findViewById(R.id.text2), 50);
		assertTrue(Drive.until(() -> main.findViewById(R.id.requestevents).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, held.getVisibility());
	}

	@Test
	public void joinedEventsListPageByPageAndOpenTheirDetail() {
		// An ordinary user joins events 107 to 127, 21 in all: one page of 20, then 1 more after
		// the retry.
		MainActivity main = loggedIn("pc2@i12.example", false);
		join(main, 107, 127);
		StickyListHeadersListView events = open(main, R.id.requestevents);
		assertTrue("the tabs come with the first list", Drive.until(() -> main.findViewById(R.id.text2).isShown(), 5000));
		// The tab is pressed only after it is shown, because the tabs appear once the first list
		// has loaded.
		touch(main.findViewById(R.id.text2), 50);
		assertTrue(Drive.until(() -> events.getAdapter().getCount() == 20, 5000));
		assertEquals(View.VISIBLE, events.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.requestcoupons).getVisibility());
		TextView more = footer(events);
		assertEquals("点击加载更多", more.getText().toString());
		failNextPage(more);
		touch(more, 50);
		assertTrue(Drive.until(() -> events.getAdapter().getCount() == 21, 5000));
		assertEquals("已加载全部", footer(events).getText().toString());
		events.setSelection(0);
		Drive.idle(100);
		assertEquals("茶艺课第1讲", ((TextView) events.findViewById(R.id.offline_title)).getText().toString());
		touch(events.findViewById(R.id.offline_poster), 50);
		Intent detail = Drive.started(1000);
		assertEquals(EventActivity.class.getName(), detail.getComponent().getClassName());
		// Position 0 is event 107, the first one joined, and the intent carries both the row
		// position and the event itself.
		assertEquals(0, detail.getIntExtra("position", -1));
		assertEquals(107, ((OfflineActivitiesInfo) detail.getSerializableExtra("event")).getEventID());
		EventActivity shown = Drive.launch(detail);
		TextView title = (TextView) shown.findViewById(R.id.activies_detail_activies_title);
		// The detail loads its own title asynchronously, so the test waits for it; the join
		// button's text reflects that this user has joined.
		assertTrue(Drive.until(() -> "茶艺课第1讲".equals(title.getText().toString()), 5000));
		assertEquals("取消参加", ((TextView) shown.findViewById(R.id.activities_join_in)).getText().toString());
	}

	@Test
	public void usedCouponsListPageByPageAndOpenTheirDetailToDeleteTheRecord() {
		MainActivity main = loggedIn("pc3@i12.example", false);
		get(main, 14, 9, 21);
		use(main, 21);
		StickyListHeadersListView used = open(main, R.id.requestusedcoupon);
		assertTrue("the tabs come with the first list", Drive.until(() -> main.findViewById(R.id.text3).isShown(), 5000));
		touch(main.findViewById(R.id.text3), 50);
		assertTrue(Drive.until(() -> used.getAdapter().getCount() == 20, 5000));
		assertEquals(View.VISIBLE, used.getVisibility());
		TextView more = footer(used);
		assertEquals("点击加载更多", more.getText().toString());
		failNextPage(more);
		touch(more, 50);
		assertTrue(Drive.until(() -> used.getAdapter().getCount() == 21, 5000));
		assertEquals("已加载全部", footer(used).getText().toString());
		used.setSelection(0);
		Drive.idle(100);
		touch(used.findViewById(R.id.itemCouponsImageCoupons), 50);
		Intent next = Drive.started(1000);
		assertEquals(CouponsDetailActivity.class.getName(), next.getComponent().getClassName());
		// where=3 marks a used-coupon record; the held-coupon test expects 2, and the detail's
		// button label differs accordingly.
		assertEquals(3, next.getIntExtra("where", 0));
		CouponsDetailActivity detail = Drive.launch(next);
		Button button = (Button) detail.findViewById(R.id.coupon_detialed_getcoupon);
		assertEquals("删除记录", button.getText().toString());
		Drive.idle(1000);
		button.performClick();
		// Deleting takes two confirmations: the app's own dialog (button_sure) and then an
		// AlertDialog whose positive button sends the request.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.button_sure).performClick();
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Drive.until(detail::isFinishing, 1000));
		// 21 used records minus the deleted one leaves 20 in BaseApplication.perUsedCoupons.
		assertEquals(20, ((BaseApplication) main.getApplication()).perUsedCoupons.size());
	}

	@Test
	public void aHeldCouponOpensItsDetailToUseIt() {
		MainActivity main = loggedIn("pc4@i12.example", false);
		get(main, 1, 1, 1);
		get(main, 5, 2, 1);
		StickyListHeadersListView held = open(main, R.id.requestcoupons);
		assertTrue(Drive.until(() -> held.getAdapter().getCount() == 2, 5000));
		// Child 2 of the wrapped list is list position 1, as the intent's position extra confirms;
		// it holds coupon 1, which was got first, while coupon 5 sits at position 0.
		View second = held.getWrappedList().getChildAt(2);
		assertEquals("涮肉全单8.8折，酒水除外", ((TextView) second.findViewById(R.id.itemCouponsIntroduce)).getText().toString());
		touch(second.findViewById(R.id.itemCouponsImageCoupons), 50);
		Intent next = Drive.started(1000);
		assertEquals(CouponsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("where", 0));
		assertEquals(1, next.getIntExtra("position", -1));
		CouponsInfo tapped = (CouponsInfo) next.getSerializableExtra("couponID");
		assertEquals(1, tapped.getCouponID());
		CouponsDetailActivity detail = Drive.launch(next);
		Button button = (Button) detail.findViewById(R.id.coupon_detialed_getcoupon);
		assertEquals("使用优惠券", button.getText().toString());
		Drive.idle(1000);
		button.performClick();
		assertTrue(Drive.until(() -> detail.findViewById(R.id.hint_information) != null, 5000));
		// Pressing the use button brings up hint_information with the coupon's serial number,
		// which must wait until the detail view exists.
		assertEquals("交易码：" + tapped.getSerialnum(), ((TextView) detail.findViewById(R.id.hint_information)).getText().toString());
		((EditText) detail.findViewById(R.id.seller_password)).setText("1234");
		detail.findViewById(R.id.submyButton).performClick();
		TextView result = (TextView) detail.findViewById(R.id.showmessage);
		assertTrue(Drive.until(() -> result.getText().toString().startsWith("验证成功"), 5000));
		BaseApplication app = (BaseApplication) main.getApplication();
		// After a successful use, only coupon 5 stays in perGetCoupons.
		assertEquals(1, app.perGetCoupons.size());
		assertEquals(5, app.perGetCoupons.get(0).getCouponID());
	}

	@Test
	public void aLongPressOnAHeldCouponDeletesIt() {
		MainActivity main = loggedIn("pc5@i12.example", false);
		get(main, 1, 1, 1);
		get(main, 5, 2, 1);
		StickyListHeadersListView held = open(main, R.id.requestcoupons);
		assertTrue(Drive.until(() -> held.getAdapter().getCount() == 2, 5000));
		// A 1000 ms hold on child 1 (position 0, coupon 5) is a long press, which asks before
		// deleting.
		touch(held.getWrappedList().getChildAt(1).findViewById(R.id.itemCouponsIntroduce), 1000);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除该优惠券？", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
		ask.findViewById(R.id.button_sure).performClick();
		assertTrue(Drive.until(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(1, held.getAdapter().getCount());
		Drive.idle(100);
		// Coupon 1 is left, and its introduction now shows in the first row.
		assertEquals("涮肉全单8.8折，酒水除外", ((TextView) held.findViewById(R.id.itemCouponsIntroduce)).getText().toString());
	}

	@Test
	public void theCouponLeftAfterAVoucherIsDeletedShowsItsOwnLabel() {
		// Coupons 1 and 2 come from the same seller; coupon 2, got last, is the first row and
		// shows the 代金券: label.
		MainActivity main = loggedIn("pc11@i12.example", false);
		get(main, 1, 1, 1);
		get(main, 2, 1, 1);
		StickyListHeadersListView held = open(main, R.id.requestcoupons);
		assertTrue(Drive.until(() -> held.getAdapter().getCount() == 2, 5000));
		assertEquals("代金券:", ((TextView) held.findViewById(R.id.bingo)).getText().toString());
		touch(held.getWrappedList().getChildAt(1).findViewById(R.id.itemCouponsIntroduce), 1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		assertTrue(Drive.until(() -> held.getAdapter().getCount() == 1, 5000));
		Drive.idle(100);
		assertEquals("涮肉全单8.8折，酒水除外", ((TextView) held.findViewById(R.id.itemCouponsIntroduce)).getText().toString());
		// The label follows each row's own coupon: once coupon 2 is gone, coupon 1's row shows
		// VIP价: rather than keeping the deleted row's label.
		assertEquals("VIP价:", ((TextView) held.findViewById(R.id.bingo)).getText().toString());
	}

	@Test
	public void theMenuArrowOpensTheMenu() {
		MainActivity main = loggedIn("pc6@i12.example", false);
		open(main, R.id.requestcoupons);
		Drive.idle(200);
		// The menu must be closed first; otherwise the later wait could pass without the arrow
		// doing anything.
		assertTrue(!main.getSlidingMenu().isMenuShowing());
		View personal = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		touch(personal.findViewById(R.id.iar_acitonbar_title_arrows), 50);
		assertTrue(Drive.until(() -> main.getSlidingMenu().isMenuShowing(), 1000));
	}

	@Test
	public void emptyListsShowTheTabsWithTheirTabCheckedAndNoBadgeForAnOrdinaryUser() {
		// A user with no holdings, used coupons or joined events, so every list is empty from the
		// start.
		MainActivity main = loggedIn("pc7@i12.example", false);
		StickyListHeadersListView held = open(main, R.id.requestcoupons);
		// footer calls setSelection on each poll, so the footer is checked in view while the first
		// load completes.
		assertTrue(Drive.until(() -> "已加载全部".equals(footer(held).getText().toString()), 5000));
		assertEquals(View.GONE, main.findViewById(R.id.ifvip).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_radiogroup).getVisibility());
		assertTrue(((RadioButton) main.findViewById(R.id.text1)).isChecked());
		int toasts = ShadowToast.shownToastCount();
		touch(footer(held), 50);
		// On an empty list a footer tap shows no toast, unlike the full list in the held-coupons
		// test.
		assertEquals(toasts, ShadowToast.shownToastCount());
		for (int tab : new int[] { R.id.text2, R.id.text3 }) {
			RadioButton button = main.findViewById(tab);
			touch(button, 50);
			// Each tab hides the held-coupon list and checks its own button, and the tab group
			// stays visible because the lists are empty.
			assertTrue(Drive.until(() -> button.isChecked() && main.findViewById(R.id.requestcoupons).getVisibility() == View.GONE, 5000));
			assertEquals(View.VISIBLE, main.findViewById(R.id.message_radiogroup).getVisibility());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.requestusedcoupon).getVisibility());
	}

	@Test
	public void aHeldCouponGoneFromTheServerIsNotDeleted() {
		MainActivity main = loggedIn("pc8@i12.example", false);
		get(main, 1, 1, 1);
		get(main, 5, 2, 1);
		StickyListHeadersListView held = open(main, R.id.requestcoupons);
		assertTrue(Drive.until(() -> held.getAdapter().getCount() == 2, 5000));
		Object[] done = new Object[1];
		ACouponsDetailActivity elsewhere = new ACouponsDetailActivity(main);
		elsewhere.setOnUpdateViewListener(t -> done[0] = t);
		// A second processor deletes position 1 (coupon 1) on the server behind the centre's back;
		// the list still shows it.
		elsewhere.deleteCoupons((CouponsInfo) held.getAdapter().getItem(1));
		assertTrue(Drive.until(() -> done[0] != null, 5000));
		// Child 2 is that same position 1, so the long-press delete targets a coupon the server no
		// longer has; a failure toast follows and both rows stay.
		touch(held.getWrappedList().getChildAt(2).findViewById(R.id.itemCouponsIntroduce), 1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		assertTrue(Drive.until(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(2, held.getAdapter().getCount());
	}

	/** The centre that a log-in through LoginFragment shows (PersonalCenter), against the stand-in. */
	private static void loggedInByFragment(MainActivity main, String email) {
		// Uses the same account as loggedIn, so the server data seeded earlier shows up in
		// PersonalCenter.
		main.switchContent(new LoginFragment());
		assertTrue(Drive.until(() -> main.findViewById(R.id.login_user_login) != null, 2000));
		((EditText) main.findViewById(R.id.login_user_name)).setText(email);
		((EditText) main.findViewById(R.id.login_user_password)).setText("secret1");
		main.findViewById(R.id.login_user_login).performClick();
		assertTrue(Drive.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PersonalCenter, 5000));
	}

	/** Opens the pager page of this header tab; after 20 rows its 加载更多 button adds the 21st below them. */
	private static ListView loadsMore(MainActivity main, int tab, int button) {
		// Tab and button pairs used by the tests: text1 with button1 for held coupons, text2 with
		// button3 for events, text3 with button2 for used coupons.
		main.findViewById(tab).performClick();
		assertTrue(Drive.until(() -> main.findViewById(button) != null, 2000));
		Button more = main.findViewById(button);
		ListView list = ((View) more.getParent()).findViewById(R.id.gridview);
		// Counts leave out header and footer views; with 21 items on the server, the first load
		// shows 20 and the button adds 1.
		int head = list.getHeaderViewsCount();
		assertTrue(Drive.until(() -> list.getCount() - head - list.getFooterViewsCount() == 20, 5000));
		assertEquals(View.VISIBLE, more.getVisibility());
		Object first = list.getItemAtPosition(head);
		more.performClick();
		assertTrue(Drive.until(() -> list.getCount() - head - list.getFooterViewsCount() == 21, 5000));
		// The first item is unchanged, so the 21st row was appended below the others and did not
		// replace the page.
		assertEquals(first, list.getItemAtPosition(head));
		return list;
	}

	@Test
	public void theLogInFragmentsCentreLoadsMoreHeldCouponsAndEventsAndALongPressOnlyAsksToDelete() {
		MainActivity main = loggedIn("pc9@i12.example", false);
		get(main, 14, 9, 21);
		join(main, 107, 127);
		loggedInByFragment(main, "pc9@i12.example");
		ListView held = loadsMore(main, R.id.text1, R.id.button1);
		Drive.idle(1000);
		// Drains any start intents already queued, so the check after the long press sees only
		// what the long press itself starts.
		while (Drive.started(0) != null) {
		}
		touch(held.getChildAt(held.getHeaderViewsCount()).findViewById(R.id.itemCouponsIntroduce), 1000);
		assertEquals("是否删除该优惠券？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		// A long press opens the delete question and starts no detail screen.
		assertEquals(null, Drive.started(500));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		loadsMore(main, R.id.text2, R.id.button3);
	}

	@Test
	public void theLogInFragmentsCentreListsUsedCouponsPageByPage() {
		MainActivity main = loggedIn("pc10@i12.example", false);
		get(main, 14, 9, 21);
		use(main, 21);
		loggedInByFragment(main, "pc10@i12.example");
		ListView used = loadsMore(main, R.id.text3, R.id.button2);
		StandIn.offline();
		// Offline, a further press of button2 brings the failure toast and the 21 rows already
		// shown stay as they were.
		main.findViewById(R.id.button2).performClick();
		assertTrue(Drive.until(() -> "网络不给力啊！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(21, used.getCount() - used.getHeaderViewsCount() - used.getFooterViewsCount());
	}
}
