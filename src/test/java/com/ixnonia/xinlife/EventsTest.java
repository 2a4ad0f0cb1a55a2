/*
 * Tests the events tab and the event detail screen against the StandIn service. Each test starts
 * with Beijing saved as the chosen city, the default display stored on the application, and
 * BaseAuth's static home fragment cleared. Events are opened through UIHelper with a partial copy,
 * as a list row would pass it, and the screen must fetch the rest. Login skips LoginActivity:
 * logIn posts straight to the third-party sign-up and puts the returned user into app.userID and
 * app.userInfo. List checks count rows without header and footer views.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.AddressActivity;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.EventActivity;
import com.ixnonia.xinlife.activity.LogoActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.belowevents.Beloweventsfragment;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.bean.SaveCity;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.UIHelper;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.tsz.afinal.FinalDb;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private BaseApplication app;

	/** A user who chose Beijing earlier (as the city list saves it), on a phone whose screen LogoActivity noted. */
	@Before
	public void setUp() {
		StandIn.start();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// The city is stored both in the FinalDb table and on the application, so screens that
		// read either source see Beijing.
		SaveCity city = new SaveCity();
		city.setCityID(1);
		city.setName("北京");
		FinalDb.create(app).save(city);
		app.saveCity = city;
		app.saveCities.add(city);
		// The display is set on the application here, ahead of any screen, since this test does
		// not go through LogoActivity.
		app.display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		freshHome();
	}

	/** Each test is a new app process: no home fragment (BaseAuth's singleton) left over from another test's main screen. */
	@After
	public void freshHome() {
		Drive.freshProcess();
	}

	@Test
	public void eventListPagesRefreshesFiltersAndOpensAnEvent() {
		// Setting intro1 to "1" before the launcher starts lets the test go straight on from
		// LogoActivity to the main screen.
		PrefsUtils.setValue(app, "intro1", "1");
		Drive.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixnonia.bingo", LogoActivity.class.getName()));
		// Up to 20 s of looper time is allowed for LogoActivity to start the main screen.
		MainActivity main = Drive.launch(Drive.started(20000));
		main.findViewById(R.id.listMenu_3).performClick();
		assertTrue(Drive.until(() -> content(main) instanceof Beloweventsfragment, 2000));
		View screen = content(main).getView();
		ListView list = (ListView) screen.findViewById(R.id.activities_inListView);
		// Page 0 gives 20 events.
		assertTrue(Drive.until(() -> rows(list) == 20, 10000));

		// scrolling to the end loads page 1 below page 0
		for (int i = 0; i < 30 && rows(list) == 20; i++) {
			drag(list, list.getHeight() - 5, 5);
			Drive.until(() -> rows(list) > 20, 300);
		}
		assertEquals(21, rows(list));
		assertEquals(1, event(list, 0).getEventID());

		// pulling down from the top starts again at page 0
		list.setSelection(0);
		Drive.idle(100);
		// A drag from the top toward the bottom pulls to refresh; the list then holds page 0
		// again, 20 rows.
		drag(list, 5, list.getHeight() - 5);
		assertTrue(Drive.until(() -> rows(list) == 20, 10000));

		int first = list.getHeaderViewsCount();
		// Position first skips the header views, and its child is found by subtracting the first
		// visible position, so row 0 is clicked whatever the scroll.
		list.performItemClick(list.getChildAt(first - list.getFirstVisiblePosition()), first, 0);
		Intent open = Drive.started(1000);
		assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, ((OfflineActivitiesInfo) open.getSerializableExtra("event")).getEventID());

		// The category filter 讲座 leaves only event 2, and the header label changes to the chosen
		// text.
		pick(screen, R.id.coupons_main_button2, "讲座");
		assertTrue(Drive.until(() -> rows(list) == 1, 10000));
		assertEquals(2, event(list, 0).getEventID());
		assertEquals("讲座", ((TextView) screen.findViewById(R.id.coupons_main_sort)).getText().toString());
		// The time filter 今天 then gives no rows; the label still changes.
		pick(screen, R.id.coupons_main_button1, "今天");
		assertTrue(Drive.until(() -> rows(list) == 0, 10000));
		assertEquals("今天", ((TextView) screen.findViewById(R.id.coupons_main_time)).getText().toString());
	}

	@Test
	public void eventShowsItsDetailsAndPlace() {
		EventActivity a = open(1, 0);
		assertEquals("故宫文物特展", text(a, R.id.activies_detail_activies_title));
		TextView place = (TextView) a.findViewById(R.id.activies_detail_location);
		assertEquals("北京市东城区景山前街4号", place.getText().toString());
		assertTrue(text(a, R.id.activies_detail_day_time).matches("\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));
		String html = shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		// The message of the assertion is the whole HTML, so a failure prints what was actually
		// loaded.
		assertTrue(html, html.endsWith("<h3>故宫文物特展</h3><p>百件珍品首次展出，凭票入场。</p>"));
		ImageView poster = (ImageView) a.findViewById(R.id.activies_detail_image);
		// The poster counts as loaded once the image loader has set a
		// RoundedBitmapDisplayer.RoundedDrawable.
		assertTrue(Drive.until(() -> poster.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 5000));

		place.performClick();
		Intent map = Drive.started(1000);
		assertEquals(AddressActivity.class.getName(), map.getComponent().getClassName());
		// The map screen is told it is showing an event by the flag extra "eve".
		assertEquals("eve", map.getStringExtra("flag"));
		Drive.launch(map);

		// an event without coordinates opens no map
		EventActivity run = open(5, 0);
		run.findViewById(R.id.activies_detail_location).performClick();
		// A null from started within 300 ms means that clicking the place of event 5 started no
		// screen.
		assertNull(Drive.started(300));
	}

	@Test
	public void joinThenCancelFromACopyTakenBeforeJoining() {
		// Each test signs up its own user, so joins made by other tests do not count.
		logIn("events_join");
		EventActivity a = open(1, 0);
		TextView button = (TextView) a.findViewById(R.id.activities_join_in);
		assertEquals("报名参加", button.getText().toString());
		button.performClick();
		assertTrue(Drive.until(() -> "成功参加活动".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// After the join the button switches to cancel on the same screen.
		assertEquals("取消参加", button.getText().toString());

		// the list still holds the copy from before joining; the fetched event says joined
		EventActivity again = open(1, 0);
		TextView cancel = (TextView) again.findViewById(R.id.activities_join_in);
		assertEquals("取消参加", cancel.getText().toString());
		cancel.performClick();
		assertTrue(Drive.until(() -> "成功取消活动".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("报名参加", cancel.getText().toString());
	}

	@Test
	public void refusedSignUpsSayWhy() {
		// No user is logged in yet, so the refusal is shown without asking the service.
		assertEquals("您还未登录，无法报名参加活动。", join(1));
		logIn("events_refused");
		assertEquals("VIP活动，该用户无权参加", join(4));
		// Event 22 is full, so its refusal does not depend on the user.
		assertEquals("活动参加人数已满,无法参加", join(22));
		app.userID = 999999; // a user the service does not know
		assertEquals("没有登录，或没有权限", join(1));
	}

	@Test
	public void sharingAnEventUpgradesToVipOnlyWhenTheServiceGrantsIt() {
		UserInfo user = logIn("events_share");
		EventActivity a = open(1, 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		a.findViewById(R.id.iv_right_icon).performClick();
		// A share with no grant still shows the success toast; the idle then gives any upgrade
		// time to arrive before checking that none did.
		assertTrue(Drive.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		Drive.idle(1000);
		assertEquals(0, user.getUserType());
		assertEquals(0, shadowOf(nm).size());

		// start() returns the same service object the later calls reach, so the grant is switched
		// on and off through it.
		StandIn.start().setGrantVip(true);
		try {
			a.findViewById(R.id.iv_right_icon).performClick();
			assertTrue(Drive.until(() -> user.getUserType() == 1, 5000));
		} finally {
			StandIn.start().setGrantVip(false);
		}
		// The upgrade notification is posted with id 1 and carries the upgrade text as its ticker
		// text.
		assertEquals("您已成功升级为VIP用户！", shadowOf(nm).getNotification(1).tickerText.toString());
		List<NotificationInfo> saved = FinalDb.create(app).findAllByWhere(NotificationInfo.class,
				"useID=" + user.getUserID());
		assertEquals("升级VIP通知", saved.get(0).getTitle());
		assertTrue(saved.get(0).getBrief().contains("有效期为30天"));
	}

	private Fragment content(MainActivity main) {
		// The visible tab is whichever fragment sits in the R.id.content container.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static int rows(ListView list) {
		// For example, 20 events with one header and one footer give a count of 22 and 20 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static OfflineActivitiesInfo event(ListView list, int row) {
		// The row index is shifted past the headers before the adapter item is read.
		return (OfflineActivitiesInfo) list.getItemAtPosition(list.getHeaderViewsCount() + row);
	}

	/** A slow finger drag over the view, from y to y. */
	private static void drag(View v, float from, float to) {
		// Every event shares the down time t; event times step 1000 ms apart, so the list sees a
		// slow drag and not a fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** Opens a filter popup with its button and picks the row with this text. */
	private static void pick(View screen, int button, String choice) {
		screen.findViewById(button).performClick();
		// The options are read from the latest popup that the application has shown, which the
		// button click just opened.
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list);
		for (int i = 0; i < options.getCount(); i++)
			if (choice.equals(options.getItemAtPosition(i)))
				options.performItemClick(null, i, i);
	}

	/** Opens an event as the list (a screen of the app) does, with the list's copy of it. */
	private EventActivity open(int id, int isAttend) {
		// The key names are used exactly as OfflineActivitiesInfo names them; all other fields
		// stay at their defaults, as in a row copy.
		OfflineActivitiesInfo copy = new Gson().fromJson("{eventID:" + id + ",isAttend:" + isAttend + "}",
				OfflineActivitiesInfo.class);
		// A new blank Activity is created for each open to be the Context that UIHelper starts the
		// screen from.
		UIHelper.showEventDetail(Robolectric.setupActivity(Activity.class), copy);
		EventActivity a = Drive.launch(Drive.started(1000));
		assertTrue(Drive.until(() -> text(a, R.id.activies_detail_activies_title).length() > 0, 10000));
		return a;
	}

	/** Presses 报名参加 on the event and returns the message shown. */
	private String join(int id) {
		// Clearing old toasts means that a null result after the wait tells no toast was shown.
		ShadowToast.reset();
		open(id, 0).findViewById(R.id.activities_join_in).performClick();
		// The result of the wait is ignored; a timeout simply returns whatever is latest, possibly
		// null.
		Drive.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(EventActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signs a new user up through the service's third-party sign-in and keeps them as LoginActivity.saveUser does. */
	private UserInfo logIn(String name) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					"https://api.couponapp.example/web_service/addUserByThirdParty.php").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				// The nano time makes social_uid unique, so every call creates a new user even
				// with the same name.
				out.write(("thirdParty=test&social_uid=" + name + System.nanoTime() + "&username=" + name)
						.getBytes(StandardCharsets.UTF_8));
			}
			String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// The answer holds the user JSON first and the session after "sess_id="; only the part
			// before it is parsed.
			UserInfo user = new Gson().fromJson(body.split("sess_id=")[0], UserInfo.class);
			app.userID = user.getUserID();
			app.userInfo = user;
			return user;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
