/*
 * Drives one pass through the app's first screens in order. LogoActivity is started as the
 * launcher would start it, and it hands on to WelcomeActivity. Welcome's start button opens
 * CityListActivity, and the first open city opens MainActivity, whose sliding menu the menu key
 * then shows. Each step waits for the intent the previous screen started, checks its target class,
 * launches it through Drive and saves a shot under the given name.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.example.sortlistview.CityListActivity;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.LogoActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.WelcomeActivity;

/**
 * The start: the app launched as the launcher does, against the web-service stand-in, each screen it hands on
 * to opened in turn and saved to target/screens/. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() {
		StandIn.start();
		Activity logo = Drive.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixnonia.bingo", LogoActivity.class.getName()));
		Drive.idle(500);
		Drive.shot(logo, "splash");

		// The logo screen gets the longest wait of the run, 20000 ms, before its next intent must
		// have been started.
		Intent next = Drive.started(20000);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		Activity welcome = Drive.launch(next);
		Drive.shot(welcome, "welcome");
		welcome.findViewById(R.id.welcome_start).performClick();

		next = Drive.started(5000);
		assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
		Activity cities = Drive.launch(next);
		GridView open = (GridView) cities.findViewById(R.id.citygridview);
		// The grid fills asynchronously, so without this wait there could be no adapter and no
		// city at position 0 to tap.
		assertTrue("open cities", Drive.until(() -> open.getAdapter() != null && open.getCount() > 0, 20000));
		Drive.shot(cities, "citylist");
		// With a null view, performItemClick picks position 0, the first open city, which must
		// lead to MainActivity.
		open.performItemClick(null, 0, 0);

		next = Drive.started(5000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Drive.launch(next);
		Drive.idle(3000);
		Drive.shot(main, "main");
		// The menu key is passed straight to onKeyDown, and the menu must be showing after a
		// one-second idle.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Drive.idle(1000);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		Drive.shot(main, "menu");
		assertNotNull(main.findViewById(R.id.listMenu_1));
	}
}
