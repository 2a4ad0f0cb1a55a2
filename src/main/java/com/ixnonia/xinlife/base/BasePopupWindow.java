/*
 * Base for focusable drop-down panels. The constructor wraps a content view and runs four subclass
 * hooks to fill lists and wire up views. A subclass reports the user's choice back as a string
 * through onSubmitClickListener. showViewTopCenter opens the panel under an anchor and stretches
 * it to the bottom of the visible area.
 */
package com.ixnonia.xinlife.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixnonia.xinlife.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down filter panel. The constructor calls initExtraSeller, initViews, initEvents and init
 * in that order, so subclass field initialisers have not run yet when those are called.
 */
public abstract class BasePopupWindow extends PopupWindow {

	protected View mContentView;
	protected Context context;
	protected BaseApplication baseApplication;
	protected onSubmitClickListener mOnSubmitClickListener;
	/**
	 * These base-class lists are initialised before the constructor body runs, so the hooks can
	 * use them.
	 */
	protected List<String> groups = new ArrayList<String>();
	protected List<String> groupsort = new ArrayList<String>();
	protected List<String> Distancegroups = new ArrayList<String>();
	/** Time filter codes sent with the event list: all, last week, today, tomorrow, weekend. */
	protected int[] time = { 0, 1, 2, 3, 4 };
	/** Icons of the first-level category rows; none. */
	protected int[] image = {};

	public BasePopupWindow(View contentView, int width, int height,
			Context context) {
		// The true argument makes the window focusable, so it receives key events and its own
		// touches.
		super(contentView, width, height, true);
		mContentView = contentView;
		this.context = context;
		// The application object must be a BaseApplication, or this cast throws.
		baseApplication = (BaseApplication) context.getApplicationContext();
		// a background lets BACK and outside taps dismiss the panel
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initExtraSeller();
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public abstract void initExtraSeller();

	public View findViewById(int id) {
		// Searches only the panel's own view tree, so lookups work in initViews before the panel
		// is shown.
		return mContentView.findViewById(id);
	}

	/** Shows the panel with its top at the anchor's top, filling the screen below it. */
	public void showViewTopCenter(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect frame = new Rect();
		anchor.getWindowVisibleDisplayFrame(frame);
		// Example: an anchor top at y 300 and a visible frame bottom at 1800 give a height of
		// 1500; if the anchor lies below the frame, the height is left unchanged.
		if (frame.bottom > location[1]) {
			setHeight(frame.bottom - location[1]);
		}
		showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				location[1]);
	}

	public void setOnSubmitClickListener(onSubmitClickListener l) {
		mOnSubmitClickListener = l;
	}

	public interface onSubmitClickListener {
		/**
		 * result is the chosen value as text; until a listener is set, mOnSubmitClickListener is
		 * null.
		 */
		void onClick(String result);
	}
}
