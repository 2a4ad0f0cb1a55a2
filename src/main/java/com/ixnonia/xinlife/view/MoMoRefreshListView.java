/*
 * Overrides the scroll callback that the parent registers on itself, so it can watch for a running
 * refresh whose header has left the screen.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Pull-to-refresh list (OnRefreshListener, onRefreshComplete from PullToRefreshListView) whose
 * refresh can be cancelled: scrolling the refreshing header out of sight ends the refresh and
 * calls OnCancelListener.onCancel().
 */
public class MoMoRefreshListView extends PullToRefreshListView {

	private OnCancelListener cancelListener;

	public interface OnCancelListener {
		void onCancel();
	}

	public MoMoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCancelListener(OnCancelListener listener) {
		cancelListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The header is row 0, so firstVisibleItem above 0 during REFRESHING means it has scrolled
		// away. The header is reset before the listener is told, and only a listener that was set
		// is called.
		if (state == REFRESHING && firstVisibleItem > 0) {
			onRefreshComplete();
			if (cancelListener != null)
				cancelListener.onCancel();
		}
	}
}
