/*
 * A small state machine drives the header. DONE hides it with a negative top padding equal to its
 * measured height. PULL and RELEASE reveal it by the finger distance divided by RATIO, and
 * REFRESHING shows it fully with a spinner. onTouchEvent moves between states only while refresh
 * is enabled and not already running. setState updates texts, spinner and padding together, and
 * subclasses hook scrolling by overriding onScroll and onScrollStateChanged.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnonia.bingo.R;

/**
 * ListView with a pull-down refresh header (one header row). Pulling the list down from its top
 * past the header's height and releasing calls OnRefreshListener.onRefresh(); the header then
 * shows "refreshing" until onRefreshComplete(). Callers that set their own OnScrollListener
 * forward its events to onScroll/onScrollStateChanged.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	protected static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** Finger distance per pixel of header growth. */
	private static final int RATIO = 2;

	protected int state = DONE;
	private boolean refreshEnabled = true;
	private View header;
	private TextView tipsText, timeText;
	private ProgressBar progress;
	private int headerHeight;
	/**
	 * -1 means no pull is being tracked; any value of 0 or more is the y where the pull began.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pull_header, null);
		tipsText = (TextView) header.findViewById(R.id.pull_header_text);
		timeText = (TextView) header.findViewById(R.id.pull_header_time);
		progress = (ProgressBar) header.findViewById(R.id.pull_header_progress);
		// Measured before it is attached, so its height is known for the hiding padding.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		// Not selectable and with no data object; the header is position 0 of the list.
		addHeaderView(header, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	protected void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
		// Turning refresh off also ends a pull or refresh in progress and hides the header.
		if (!enabled)
			setState(DONE);
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	public void onRefreshComplete(String lastUpdated) {
		timeText.setText(lastUpdated);
		timeText.setVisibility(View.VISIBLE);
		onRefreshComplete();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnabled && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can begin only while the first row, the header, is visible.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A pull may also start when the list reaches its top during the gesture.
				if (startY < 0 && getFirstVisiblePosition() == 0)
					startY = ev.getY();
				if (startY >= 0) {
					// With a 60 px header, a finger 150 px below the start gives offset 75:
					// RELEASE, with top padding +15. At 90 px the offset is 45: PULL, with padding
					// -15.
					int offset = (int) (ev.getY() - startY) / RATIO;
					if (offset > 0) {
						setState(offset >= headerHeight ? RELEASE : PULL);
						setHeaderPadding(offset - headerHeight);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Only a release past the threshold refreshes, and onRefresh runs after the state
				// is REFRESHING, so the header is already fully shown.
				if (state == RELEASE) {
					setState(REFRESHING);
					if (refreshListener != null)
						refreshListener.onRefresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				break;
			}
		}
		// The list always scrolls normally as well; a pull only changes the header padding.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case DONE:
			progress.setVisibility(View.GONE);
			tipsText.setText(R.string.widget_pull_to_refresh);
			// DONE always hides the header again, which is how onRefreshComplete closes it.
			setHeaderPadding(-headerHeight);
			break;
		case PULL:
			tipsText.setText(R.string.widget_pull_to_refresh);
			break;
		case RELEASE:
			tipsText.setText(R.string.widget_release_to_refresh);
			break;
		case REFRESHING:
			progress.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.widget_refreshing);
			setHeaderPadding(0);
			break;
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(0, top, 0, 0);
	}
}
