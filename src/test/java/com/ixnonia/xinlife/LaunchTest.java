/*
 * Drives the app from its launcher entry under Robolectric, against the web service returned by
 * StandIn.start(), and checks which activity each launch hands on to. The first test follows a
 * first run through the welcome and city screens into the main screen. It then launches again and
 * expects the main screen at once, with its navigation fragment and a sliding menu that the menu
 * key opens. The second test checks that the splash still hands on when its advert answer cannot
 * be used.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.example.sortlistview.CityListActivity;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.LogoActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.WelcomeActivity;
import com.ixnonia.xinlife.navigation.NavigationFragment;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Builds the intent a launcher icon sends, naming LogoActivity in the com.ixnonia.bingo
	 * package, so that every launch in these tests enters through the splash.
	 */
	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixnonia.bingo", LogoActivity.class.getName());
	}

	@Test
	public void firstRunGuidesToCityListThenLaterLaunchesOpenHomeAndMenu() {
		WebService ws = StandIn.start();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Drive.launch(launcher());
		// The splash loads categories before it hands on, so the wait here is long; on a first run
		// it must end at WelcomeActivity.
		Intent next = Drive.started(20000);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertFalse("event categories from the stand-in", app.extraEventInfoList.isEmpty());
		// Event categories are asserted at once, but seller categories may still arrive after the
		// hand-off, so they are polled.
		assertTrue("seller categories from the stand-in", Drive.until(() -> !app.extraSellerInfoList.isEmpty(), 10000));

		Activity welcome = Drive.launch(next);
		welcome.findViewById(R.id.welcome_start).performClick();
		next = Drive.started(5000);
		assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
		Activity cities = Drive.launch(next);
		GridView open = (GridView) cities.findViewById(R.id.citygridview);
		assertTrue(Drive.until(() -> open.getAdapter() != null && open.getCount() > 0, 20000));
		// Clicking the first city in the grid chooses it, and that choice leads to MainActivity.
		open.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class.getName(), Drive.started(5000).getComponent().getClassName());

		// Once a city is chosen, a new launch skips both the welcome and the city list.
		Drive.launch(launcher());
		next = Drive.started(20000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Drive.launch(next);
		Drive.idle(1000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NavigationFragment);
		assertFalse("no update prompt at the app's own version", app.isNeedUpdate);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// A menu key-down is sent straight to the activity, and the idle lets the menu finish
		// opening before the check.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Drive.idle(500);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals("the session only over TLS", List.of(), ws.plainRequests());
	}

	@Test
	public void splashHandsOnWhenTheAdvertAnswerIsAnErrorOrLacksItsDates() {
		WebService ws = StandIn.start();
		try {
			// The advert answer is plain text that is not JSON, and the splash must still move on.
			ws.setSplashAnswer("服务器忙");
			Drive.launch(launcher());
			assertEquals(WelcomeActivity.class.getName(), Drive.started(20000).getComponent().getClassName());
			// This answer has an id and a picture but no date fields, and the launch must still
			// reach a normal screen, here the city list.
			ws.setSplashAnswer("{\"spl_id\":1,\"spl_pic_path\":\"http://img.example/img/splash_x.jpg\"}");
			Drive.launch(launcher());
			assertEquals(CityListActivity.class.getName(), Drive.started(20000).getComponent().getClassName());
		} finally {
			// The answer is reset in finally so that a failed assertion cannot leave later tests
			// with this reply.
			ws.setSplashAnswer(null);
		}
	}
}
