/*
 * Exercises the launch path, the city list and MainActivity's sliding-menu shell under
 * Robolectric, against the WebService that StandIn.start returns. Each test starts from
 * Drive.freshProcess and drives screens with Drive.launch. Drive.started reads the intent each
 * screen started, and Drive.until waits for asynchronous loading. State shared across screens
 * lives in BaseApplication fields (saveCity, userID, the extra info lists), in PrefsUtils
 * preferences and in the FinalDb store, and some tests seed these before launching.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sortlistview.CityListActivity;
import com.example.sortlistview.SideBar;
import com.example.sortlistview.SortModel;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.LoginActivity;
import com.ixnonia.xinlife.activity.LogoActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.SearchCouponsActivity;
import com.ixnonia.xinlife.activity.SettingActivity;
import com.ixnonia.xinlife.activity.WelcomeActivity;
import com.ixnonia.xinlife.belowevents.Beloweventsfragment;
import com.ixnonia.xinlife.bean.EventInfo;
import com.ixnonia.xinlife.bean.ExtraSellerInfo;
import com.ixnonia.xinlife.bean.SaveCity;
import com.ixnonia.xinlife.navigation.NavigationFragment;
import com.ixnonia.xinlife.notification.FetchDataService;
import com.ixnonia.xinlife.notificationcenter.NotificationFragment;
import com.ixnonia.xinlife.personalcenter.Personal;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.sliding.MenuFragment;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.tsz.afinal.FinalDb;
import webservice.WebService;

/** Launch, city choice and the main shell, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
public class CityAndShellTest {

	/**
	 * Kept so a test can ask the server which city it holds for a user after the app reports one.
	 */
	private final WebService server = StandIn.start();
	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

	/** Each start of the app is a new process: BaseAuth's home fragment starts unmade, not held by an earlier test's screen. */
	@Before
	@After
	public void freshProcess() {
		// Runs both before and after every test so no screen or process state from one test
		// reaches the next.
		Drive.freshProcess();
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixnonia.bingo", LogoActivity.class.getName());
	}

	private static String className(Intent i) {
		// Yields null when nothing was started, which lets assertNull check that a screen handed
		// back instead of opening another.
		return i == null ? null : i.getComponent().getClassName();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void laterLaunchWithoutCityShowsAdvertStartsNotificationsAndOpensCityList() {
		// With "intro1" set to "1" the logo screen hands on to the city list. Where it is unset,
		// as in the next test, WelcomeActivity follows instead.
		PrefsUtils.setValue(app, "intro1", "1");
		LogoActivity logo = Drive.launch(launcher());
		ImageView advert = (ImageView) logo.findViewById(R.id.imageView1);
		// The advert counts as shown only once the image loader has put a RoundedDrawable, from
		// RoundedBitmapDisplayer, into the ImageView.
		assertTrue("splash advert shown", Drive.until(
				() -> advert.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 10000));
		// The logo screen must have started FetchDataService before handing on.
		assertEquals(FetchDataService.class.getName(), className(shadowOf(app).getNextStartedService()));
		assertEquals(CityListActivity.class.getName(), className(Drive.started(10000)));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void unchangedCategoryVersionsAreTakenFromTheStore() {
		Drive.launch(launcher());
		assertEquals(WelcomeActivity.class.getName(), className(Drive.started(20000)));
		// The first launch must fill both category lists before the store is trimmed.
		assertTrue(Drive.until(() -> !app.extraEventInfoList.isEmpty() && !app.extraSellerInfoList.isEmpty(), 5000));
		// the store keeps one row of each; the next start reads the versions saved (as BaseApplication does)
		FinalDb db = FinalDb.create(app);
		// Only the catID 1 rows stay, and the saved EVENTTIME and TIME versions are copied back
		// into the app. The second launch therefore sees unchanged versions, and the test expects
		// it to read the single stored row of each list.
		db.deleteByWhere(EventInfo.class, "catID <> 1");
		db.deleteByWhere(ExtraSellerInfo.class, "catID <> 1");
		app.eventTimeVersion = PrefsUtils.getValue(app, "EVENTTIME", "");
		app.timeVersion = PrefsUtils.getValue(app, "TIME", "");
		Drive.launch(launcher());
		assertEquals(CityListActivity.class.getName(), className(Drive.started(20000)));
		assertTrue(Drive.until(() -> app.extraSellerInfoList.size() == 1, 5000));
		assertEquals(1, app.extraEventInfoList.size());
		assertEquals(1, app.extraSellerInfoList.get(0).getCatID());
	}

	@Test
	public void cityListShowsLocatedAndOpenCitiesAndTheLocatedOneIsSaved() {
		PrefsUtils.setValue(app, "intro1", "1");
		Drive.launch(launcher());
		CityListActivity cities = Drive.launch(Drive.started(20000));
		assertEquals("城市选择", text(cities, R.id.tv_title));
		assertEquals("北京", text(cities, R.id.locationcity));
		GridView open = (GridView) cities.findViewById(R.id.citygridview);
		// Three open cities are expected: positions 1 and 2 are checked by name, and position 0 is
		// not.
		assertTrue(Drive.until(() -> open.getCount() == 3, 10000));
		assertEquals("上海", ((SortModel) open.getItemAtPosition(1)).getCityname());
		assertEquals("广州", ((SortModel) open.getItemAtPosition(2)).getCityname());

		// Tapping the located city must toast its name, start MainActivity, and save it as
		// saveCity with cityID 1, leaving exactly one SaveCity row.
		cities.findViewById(R.id.locationcity).performClick();
		assertEquals("北京", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), className(Drive.started(1000)));
		assertEquals("北京", app.saveCity.getName());
		assertEquals(1, app.saveCity.getCityID());
		assertEquals(1, FinalDb.create(app).findAll(SaveCity.class).size());
	}

	@Test
	public void withoutAFixTheCityListOffersARetry() {
		// The finally block restores StandIn.start so later tests get a location again.
		StandIn.noLocation();
		try {
			PrefsUtils.setValue(app, "intro1", "1");
			Drive.launch(launcher());
			CityListActivity cities = Drive.launch(Drive.started(20000));
			assertEquals("定位中...", text(cities, R.id.locationcity));
			// The failure text may take up to 60 seconds to replace the searching text.
			assertTrue(Drive.until(() -> text(cities, R.id.locationcity).equals("定位失败"), 60000));
			TextView retry = (TextView) cities.findViewById(R.id.shibai);
			assertEquals(View.VISIBLE, retry.getVisibility());
			assertEquals("点击请重试", retry.getText().toString());
			// The fix is back before the retry tap. The retry label changes at once to a two-dot
			// text, unlike the three-dot text the city label starts with.
			StandIn.start(); // the phone has a fix now
			retry.performClick();
			assertEquals("定位中..", retry.getText().toString());
			assertTrue(Drive.until(() -> text(cities, R.id.locationcity).equals("北京"), 30000));
			assertEquals(View.GONE, retry.getVisibility());
			assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
		} finally {
			StandIn.start();
		}
	}

	@Test
	public void letterBarAndSearchLeadToTheCityTapped() {
		CityListActivity cities = Drive.launch(new Intent(app, CityListActivity.class));
		ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
		SideBar bar = (SideBar) cities.findViewById(R.id.sidrbar);
		Drive.idle(200);
		// The bar has 27 slots, A to Z and '#', and H is index 7, so 7.5/27 of the height lands
		// mid-slot. For example, at a height of 540 each slot is 20 px, y is 150, and slot 7 spans
		// 140 to 160.
		float y = (7.5f / 27) * bar.getHeight(); // "H", the 8th of A..Z#
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("H", text(cities, R.id.dialog));
		Drive.idle(200);
		SortModel top = (SortModel) list.getItemAtPosition(list.getFirstVisiblePosition());
		assertEquals("H", top.getSortLetters());
		// The row above the first visible one is a G row, so the list scrolled exactly to the
		// first H row.
		assertEquals("G", ((SortModel) list.getItemAtPosition(list.getFirstVisiblePosition() - 1)).getSortLetters());

		EditText search = (EditText) cities.findViewById(R.id.filter_edit);
		search.setText("州");
		// Filtering drops the list's header views, and "州" must match nine cities.
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals(9, list.getCount());
		search.setText("chong"); // a city's own reading of 重
		assertEquals("重庆", ((SortModel) list.getItemAtPosition(0)).getName());
		search.setText("shen"); // pinyin: 深圳 沈阳
		assertEquals(2, list.getCount());
		Drive.idle(200);
		// In the two-row "shen" result, position 1 is 沈阳, which must be saved with cityID 14
		// before MainActivity starts.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("沈阳", ShadowToast.getTextOfLatestToast());
		assertEquals("沈阳", app.saveCity.getName());
		assertEquals(14, app.saveCity.getCityID());
		assertEquals(MainActivity.class.getName(), className(Drive.started(1000)));
	}

	@Test
	public void menuRowsOpenTheirScreensAndBackTwiceExits() {
		MainActivity main = Drive.launch(new Intent(app, MainActivity.class));
		Drive.idle(500);
		// The rows and shown arrays pair by index. Each row puts its fragment into R.id.content
		// and closes the menu, and the menu is reopened first for every row.
		int[] rows = { R.id.listMenu_3, R.id.listMenu_7, R.id.listMenu_1 };
		Class<?>[] shown = { Beloweventsfragment.class, NotificationFragment.class, NavigationFragment.class };
		for (int i = 0; i < rows.length; i++) {
			main.showMenu();
			main.findViewById(rows[i]).performClick();
			Drive.idle(300);
			assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
			assertFalse(main.getSlidingMenu().isMenuShowing());
		}
		// Paired by index as well. While no one is logged in, both person_id and listMenu_5 lead
		// to LoginActivity, and the user_name text below confirms that state.
		int[] opening = { R.id.person_id, R.id.listMenu_5, R.id.listMenu_6, R.id.ll_city };
		Class<?>[] started = { LoginActivity.class, LoginActivity.class, SettingActivity.class, CityListActivity.class };
		for (int i = 0; i < opening.length; i++) {
			main.findViewById(opening[i]).performClick();
			assertEquals(started[i].getName(), className(Drive.started(500)));
		}
		assertEquals("点击头像登录/注册", text(main, R.id.user_name));

		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The menu key toggles the sliding menu, opening it on the first press and closing it on
		// the second.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		assertFalse(main.getSlidingMenu().isMenuShowing());

		main.findViewById(R.id.sort_tital_edit).performClick();
		((EditText) main.findViewById(R.id.sort_tital_edit)).setText(" 火锅 ");
		main.findViewById(R.id.search).performClick();
		Intent search = Drive.started(500);
		assertEquals(SearchCouponsActivity.class.getName(), className(search));
		assertEquals("火锅", search.getStringExtra("sel_tag"));
		ListView results = (ListView) Drive.launch(search).findViewById(R.id.seller_inListView);
		// Only data rows count, so headers and footers are subtracted from the list's count.
		assertTrue("search results", Drive.until(() -> results.getCount() - results.getHeaderViewsCount()
				- results.getFooterViewsCount() > 0, 10000));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit toast, and the second one finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theHomeAndMenuWorkersEndWithTheirViews() {
		// Baseline counts come first because earlier tests in the same run may still hold threads;
		// every later check compares against these numbers.
		long home = Drive.threadsOf(NavigationFragment.class).size(), menu = Drive.threadsOf(MenuFragment.class).size();
		ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		// While the home screen shows, NavigationFragment must have more threads than at baseline,
		// and MenuFragment exactly one more.
		assertTrue(Drive.until(() -> Drive.threadsOf(NavigationFragment.class).size() > home && Drive.threadsOf(MenuFragment.class).size() == menu + 1, 2000));
		control.get().findViewById(R.id.listMenu_3).performClick(); // the events take the home's place
		// Once the events fragment replaces home, NavigationFragment's threads must fall back to
		// the baseline, while the menu's threads end only after destroy.
		assertTrue("home", Drive.until(() -> Drive.threadsOf(NavigationFragment.class).size() == home, 2000));
		control.pause().stop().destroy();
		assertTrue("menu", Drive.until(() -> Drive.threadsOf(MenuFragment.class).size() == menu, 2000));
	}

	@Test
	public void loggedInTheMenuOpensThePersonalCentreAndItsCityRowTellsTheServer() {
		ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		MainActivity main = control.get();
		main.findViewById(R.id.person_id).performClick();
		LoginActivity login = Drive.launch(Drive.started(500));
		// MainActivity is paused and stopped while login is in front, then restarted and resumed,
		// so the header is checked as a returning screen shows it.
		control.pause().stop();
		// The login_tencent button must sign in and finish LoginActivity within ten seconds.
		login.findViewById(R.id.login_tencent).performClick();
		assertTrue(Drive.until(login::isFinishing, 10000));
		control.restart().resume();
		assertTrue(app.userID > 0);
		assertEquals(app.userInfo.getUserNickname(), text(main, R.id.user_name));
		assertEquals("普通用户", text(main, R.id.user_vip));
		main.findViewById(R.id.person_id).performClick();
		Drive.idle(300);
		assertEquals(Personal.class, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());

		main.findViewById(R.id.ll_city).performClick();
		CityListActivity cities = Drive.launch(Drive.started(500));
		control.pause().stop();
		GridView open = (GridView) cities.findViewById(R.id.citygridview);
		assertTrue(Drive.until(() -> open.getCount() == 3, 10000));
		// Position 1 is 上海, so the server must end up holding cityID 2 for this user.
		open.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		// Picking a city from the personal centre finishes the list without starting another
		// screen.
		assertNull("back to the menu", Drive.started(200));
		assertTrue(Drive.until(() -> server.cityOf(app.userID) == 2, 5000));
		control.restart().resume();
		Drive.idle(300);
		assertEquals("上海", text(main, R.id.city));
		// After the city change the content shows NavigationFragment again in place of Personal.
		assertEquals(NavigationFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
	}
}
