/*
 * Holds two children: a menu view added first and drawn underneath, and a content view added last
 * and drawn on top. It slides the content right by mOffset pixels to uncover the menu. The offset
 * moves either by a Scroller stepped from a posted runnable or by a horizontal drag, and on
 * release it settles open or closed, with mMenuShowing holding the target state. dispatchDraw
 * darkens the uncovered strip and draws a shadow at the content's left edge.
 */
package com.ixnonia.xinlife.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：菜单在下，内容在上；菜单打开时内容右移 (宽度 - behindOffset)。
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * TOUCHMODE_MARGIN lets a closed menu be dragged open only from the left-edge strip of
	 * mMarginThreshold pixels; TOUCHMODE_FULLSCREEN allows it from anywhere.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private View mMenu;
	private View mContent;
	/**
	 * Pixels of content left showing when the menu is open; the menu's width is the view width
	 * minus this value.
	 */
	private int mBehindOffset;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private Drawable mShadow;
	private int mShadowWidth;
	private float mFadeDegree;
	private OnOpenListener mOpenListener;
	/**
	 * Views inside which a touch never starts a drag while the menu is closed.
	 */
	private List<View> mIgnoredViews = new ArrayList<View>();

	/** 内容当前左移量，0 = 关闭，getMenuWidth() = 打开 */
	private int mOffset;
	/**
	 * This is the target state; during a drag or an animation, mOffset can still lie between 0 and
	 * the menu width.
	 */
	private boolean mMenuShowing;
	private Scroller mScroller;

	private int mTouchSlop;
	private int mMarginThreshold;
	private float mDownX, mDownY;
	/**
	 * The offset at touch-down; a drag places the content at this value plus the finger's distance
	 * from mDownX.
	 */
	private int mDownOffset;
	private boolean mTracking, mDragging;
	private VelocityTracker mVelocityTracker;

	/**
	 * Steps the scroller about every 16 ms until it reports that it has finished; removing the
	 * callback stops the animation.
	 */
	private Runnable mAnimStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				postDelayed(this, 16);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		mScroller = new Scroller(context);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginThreshold = (int) (48 * density);
		mShadowWidth = (int) (8 * density);
	}

	public void setMenu(View v) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = v;
		// Index 0 keeps the menu beneath the content in both drawing order and touch order.
		addView(v, 0);
	}

	public void setContent(View v) {
		if (mContent != null)
			removeView(mContent);
		mContent = v;
		// 内容在菜单之上
		addView(v);
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v))
			mIgnoredViews.add(v);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		setShowing(true);
	}

	public void showContent() {
		setShowing(false);
	}

	public void toggle() {
		setShowing(!mMenuShowing);
	}

	private void setShowing(boolean show) {
		// onOpen fires only on a change from closed to open, before the animation starts.
		if (show && !mMenuShowing && mOpenListener != null)
			mOpenListener.onOpen();
		mMenuShowing = show;
		int target = show ? getMenuWidth() : 0;
		removeCallbacks(mAnimStep);
		// Any running animation is stopped so that the new one starts from the current offset.
		mScroller.forceFinished(true);
		if (getWidth() == 0 || target == mOffset) {
			// 尚未布局：直接到位
			mOffset = target;
			requestLayout();
			return;
		}
		// Animates over 250 ms from the current offset; closing from 520, for example, scrolls by
		// -520.
		mScroller.startScroll(mOffset, 0, target - mOffset, 0, 250);
		post(mAnimStep);
	}

	private int getMenuWidth() {
		// Example: a width of 720 and a behindOffset of 200 give 520; a behindOffset wider than
		// the view gives 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// Moves only the content with a direct layout call, so each frame avoids a full layout
		// pass.
		if (mContent != null)
			mContent.layout(offset, 0, offset + getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (mMenu != null)
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset),
					MeasureSpec.EXACTLY), hs);
		if (mContent != null)
			mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		// While the content is moving, the current offset is kept, clamped if the view shrank; at
		// rest it snaps to the end point of the state, so a relayout never jumps in the middle of
		// a drag.
		if (!mScroller.isFinished() || mDragging) {
			mOffset = Math.min(mOffset, getMenuWidth());
		} else {
			mOffset = mMenuShowing ? getMenuWidth() : 0;
		}
		if (mMenu != null)
			mMenu.layout(0, 0, Math.max(0, w - mBehindOffset), h);
		if (mContent != null)
			mContent.layout(mOffset, 0, mOffset + w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// When the menu is closed, nothing is uncovered, so nothing is drawn.
		if (mOffset <= 0)
			return;
		int menuWidth = getMenuWidth();
		if (mFadeDegree > 0 && menuWidth > 0) {
			// 菜单随关闭程度变暗
			int alpha = (int) (255 * mFadeDegree * (1 - (float) mOffset / menuWidth));
			canvas.save();
			// Clipped to the uncovered strip so that the content itself is not darkened.
			canvas.clipRect(0, 0, mOffset, getHeight());
			canvas.drawARGB(alpha, 0, 0, 0);
			canvas.restore();
		}
		if (mShadow != null) {
			// The shadow sits just left of the content edge, over the menu.
			mShadow.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadow.draw(canvas);
		}
	}

	private boolean touchAllowed(MotionEvent ev) {
		// With the menu open, only touches on the visible content are tracked; touches on the menu
		// go to its children.
		if (mMenuShowing)
			return ev.getX() >= mOffset;
		if (isInIgnoredView(ev))
			return false;
		return mTouchMode == TOUCHMODE_FULLSCREEN || ev.getX() <= mMarginThreshold;
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		int[] me = new int[2];
		int[] loc = new int[2];
		getLocationOnScreen(me);
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (!v.isShown())
				continue;
			v.getLocationOnScreen(loc);
			// Each ignored view's screen position is shifted into this view's coordinates so it
			// can be compared with the event.
			rect.set(loc[0] - me[0], loc[1] - me[1], loc[0] - me[0] + v.getWidth(),
					loc[1] - me[1] + v.getHeight());
			if (rect.contains((int) ev.getX(), (int) ev.getY()))
				return true;
		}
		return false;
	}

	private void startTracking(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownOffset = mOffset;
		mDragging = false;
		// Decided once per gesture; later events are handled only when this is true.
		mTracking = touchAllowed(ev);
		if (mVelocityTracker != null)
			mVelocityTracker.recycle();
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	/** 水平移动超过阈值时开始拖动 */
	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Requires movement past the touch slop that is more horizontal than vertical, so vertical
		// scrolling inside the content keeps working.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			removeCallbacks(mAnimStep);
			mScroller.forceFinished(true);
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			// 菜单打开时，内容上的触摸都归菜单处理（点按关闭、拖动）
			return mTracking && mMenuShowing;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mDragging) {
				mVelocityTracker.addMovement(ev);
				checkDrag(ev);
			}
			// Once a drag is detected, the rest of the gesture goes to onTouchEvent and the child
			// receives a cancel.
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			// Also reached when no child consumed the down; returning mTracking claims the gesture
			// only when a drag may start here.
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking)
				return false;
			mVelocityTracker.addMovement(ev);
			if (!mDragging)
				checkDrag(ev);
			if (mDragging) {
				int offset = mDownOffset + (int) (ev.getX() - mDownX);
				// Clamped to the range 0 to menu width: from offset 0, a 600 px swipe right stops
				// at 520.
				setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mTracking)
				return false;
			mVelocityTracker.addMovement(ev);
			if (mDragging) {
				// Velocity is in pixels per second; a slow release at offset 300 of 520 opens the
				// menu, because 300 > 260.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				int min = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
				// 快速甩动按方向，否则按位置过半
				setShowing(Math.abs(vx) > min ? vx > 0 : mOffset > getMenuWidth() / 2);
			} else if (mMenuShowing) {
				// 点按内容关闭菜单
				showContent();
			}
			mTracking = false;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
				setShowing(mMenuShowing);
			mTracking = false;
			mDragging = false;
			return true;
		}
		// Other actions, such as extra pointers, are claimed only while a gesture is being
		// tracked.
		return mTracking;
	}
}
