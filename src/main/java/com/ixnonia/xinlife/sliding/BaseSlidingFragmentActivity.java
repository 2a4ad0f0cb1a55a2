/*
 * Turns every screen built on it into a sliding-menu screen. onCreate installs a SlidingMenu as
 * the real window content. The setContentView overloads all lead into one that wraps the view and
 * sets it as the top layer, and the setBehindContentView overloads do the same for the menu layer.
 * The remaining methods forward to the SlidingMenu, so they work only after onCreate.
 */
package com.ixnonia.xinlife.sliding;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 带侧滑菜单的FragmentActivity：窗口内容是一个SlidingMenu，
 * setContentView 放到上层（内容），setBehindContentView 放到下层（菜单）。
 */
public class BaseSlidingFragmentActivity extends FragmentActivity implements
		SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 内容页面自带标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls the superclass version directly, because the overrides below would try to put the
		// menu inside itself.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the root's layout params are dropped and replaced with
		// full-size params by the next overload.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The FrameLayout applies the given params and gives the SlidingMenu one container to move
		// as a whole.
		View above = wrap(view, params);
		// 内容层不透明，遮住下面的菜单
		TypedArray a = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		above.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		mSlidingMenu.setContent(above);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		mSlidingMenu.setMenu(wrap(view, layoutParams));
	}

	private View wrap(View view, ViewGroup.LayoutParams params) {
		FrameLayout frame = new FrameLayout(this);
		frame.addView(view, params);
		return frame;
	}

	/** 无标题栏，不需要随菜单滑动的ActionBar */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		// There is only one menu, so this opens the same menu as showMenu.
		mSlidingMenu.showMenu();
	}
}
