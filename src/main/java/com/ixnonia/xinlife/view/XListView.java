/*
 * Builds on PullToRefreshListView: IXListViewListener.onRefresh is wired in as the parent's
 * OnRefreshListener, and a footer row with its own text and spinner handles loading more. loading
 * blocks repeat onLoadMore calls until stopLoadMore. loadEnabled both hides the footer content and
 * refuses new loads.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnonia.bingo.R;

/**
 * Pull-to-refresh list (one header row) that also loads more at its footer: when the list is
 * scrolled to its last row, or the footer is tapped, IXListViewListener.onLoadMore() is called and
 * the footer shows "loading" until stopLoadMore(). Also used under the name XActivitiesListView.
 */
public class XListView extends PullToRefreshListView {

	private View footerContent;
	private TextView footerText;
	private ProgressBar footerProgress;
	private boolean loadEnabled = true;
	private boolean loading;
	private IXListViewListener listener;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progress);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable as a list item; taps reach footerContent's own click listener instead.
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
		// The wrapper reads the listener field when a refresh fires, so the latest
		// setXListViewListener call decides who is told.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		setRefreshEnabled(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Disabling also clears a load in progress, so the footer text is reset if loading is
		// enabled again.
		if (!enable)
			stopLoadMore();
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.widget_footer_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is the last position, so this fires when the list comes to rest with the
		// footer in view. 20 rows plus header and footer give a count of 22 and a last position of
		// 21.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			startLoadMore();
	}

	private void startLoadMore() {
		// Refuses a second request while one is pending, and any request while loading is
		// disabled.
		if (!loadEnabled || loading)
			return;
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.widget_footer_loading);
		if (listener != null)
			listener.onLoadMore();
	}
}
