/*
 * Main screen hosting a sliding side menu and a swappable content fragment. onCreate sets the menu
 * layout and MenuFragment, restores or creates the content fragment (BaseAuth by default), and
 * fills the application's seller and event lists from the database when they are empty.
 * switchContent swaps the fragment and then closes the menu. mainActivityRun on the application
 * stays true between onCreate and onDestroy.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.EventInfo;
import com.ixnonia.xinlife.bean.ExtraSellerInfo;
import com.ixnonia.xinlife.single.BaseAuth;
import com.ixnonia.xinlife.sliding.BaseSlidingFragmentActivity;
import com.ixnonia.xinlife.sliding.MenuFragment;
import com.ixnonia.xinlife.sliding.SlidingMenu;
import com.ixnonia.xinlife.util.ManifestMetaData;

import net.tsz.afinal.FinalDb;

public class MainActivity extends BaseSlidingFragmentActivity implements
		SlidingMenu.OnOpenListener {
	private Fragment mContent;
	protected FinalDb db;

	private BaseApplication mApplication;
	/**
	 * Static, so it can be reached without an activity reference; it holds the menu of the most
	 * recently created MainActivity.
	 */
	public static SlidingMenu mSlidingMenu;

	public MenuFragment menuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = (BaseApplication) this.getApplication();
		mApplication.mainActivityRun = true;
		mApplication.dbId = (ManifestMetaData.getString(
				MainActivity.this, "UMENG_CHANNEL"));
		// The behind view is set before initSlidingMenu, which configures the menu obtained from
		// the base activity.
		setBehindContentView(R.layout.frame_menu);
		db = FinalDb.create(MainActivity.this);

		initSlidingMenu();
		setContentView(R.layout.slidingmenu_content);

		getSupportFragmentManager().beginTransaction().replace(R.id.menu, new MenuFragment()).commit();

		// 默认显示的Fragment
		if (savedInstanceState != null) {
			// Restores the fragment saved under key "mContent"; when none is found, BaseAuth is
			// shown.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = BaseAuth.newInstance();
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, mContent).commit();

		setListener();

		// The database lists are loaded only when the in-memory list is empty, so a list already
		// filled elsewhere is kept.
		if(mApplication.extraSellerInfoList.size() == 0){
			mApplication.extraSellerInfoList = db.findAll(ExtraSellerInfo.class);
		}

		if(mApplication.extraEventInfoList.size() == 0){
			mApplication.extraEventInfoList = db.findAll(EventInfo.class);
		}
	}

	private void setListener() {
		mSlidingMenu.setOnOpenListener(this);
	}

	private void initSlidingMenu() {
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowDrawable(R.drawable.actionbar_back);
		mSlidingMenu.setBehindOffset(130);
		mSlidingMenu.setFadeDegree(0.35f);
	}

	public void switchContent(Fragment fragment) {
		mContent = fragment;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content, mContent);
		transaction.commit();

		// Closing the menu 50 ms after the commit gives the new fragment time to attach before the
		// slide back.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.getSlidingMenu().showContent();
			}
		}, 50);
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back must be pressed twice within 2000 ms to exit. Presses at 0 and 1500 ms exit;
			// presses at 0 and 2500 ms show the toast again. Because mExitTime starts at 0, the
			// first press always shows the toast.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				mApplication.citylistfirst = false;
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mSlidingMenu.isMenuShowing()) {
				toggle();
			} else {
				showMenu();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.mainActivityRun = false;
	}
}
