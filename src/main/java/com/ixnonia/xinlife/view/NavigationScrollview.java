/*
 * Records where each gesture went down, then on every move compares the horizontal and vertical
 * travel from that point.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView holding a ViewPager: it takes over only vertical drags, so sideways swipes reach the
 * pager inside.
 */
public class NavigationScrollview extends ScrollView {

	private float downX, downY;

	public NavigationScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// False leaves the event with the child: a move of 30 px sideways and 10 px down is
			// not intercepted, while 10 px sideways and 30 px down goes to ScrollView's own check.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY))
				return false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
