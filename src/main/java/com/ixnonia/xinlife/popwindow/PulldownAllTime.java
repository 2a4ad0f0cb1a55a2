/*
 * Offers a full-screen drop-down of five fixed time ranges for event searches. A tap stores
 * time[position] in baseApplication.times and the label in extraEventSearch1. It then passes the
 * time value as a string to the submit listener and closes the popup. Tapping the background
 * closes the popup with no choice.
 */
package com.ixnonia.xinlife.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.adapter.XialaDistanceAdapter;
import com.ixnonia.xinlife.base.BasePopupWindow;
import com.ixnonia.xinlife.view.Pull_ListView;

/**
 * 下拉全部时间
 */
public class PulldownAllTime extends BasePopupWindow {
	private XialaDistanceAdapter adapter;
	private Pull_ListView list;
	private LinearLayout eventalltime;// 顶层布局等

	public PulldownAllTime(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.xialatime, null),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, context);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}

	@Override
	public void initViews() {
		// The labels are filled before the adapter is built. The same position indexes both groups
		// and the inherited time array, so time must list its values in label order and hold at
		// least five entries.
		initgroups();
		list = (Pull_ListView) findViewById(R.id.list);
		eventalltime = (LinearLayout) findViewById(R.id.eventalltime);
		adapter = new XialaDistanceAdapter(context, groups);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				baseApplication.times = time[position];
				baseApplication.extraEventSearch1 = groups.get(position);
				// The listener receives only the time value, not its label.
				if (PulldownAllTime.this.mOnSubmitClickListener != null) {
					PulldownAllTime.this.mOnSubmitClickListener
							.onClick(String.valueOf(time[position]));
				}
				dismiss();
			}

		});
	}

	@Override
	public void initEvents() {
		eventalltime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void init() {
	}

	@Override
	public void initExtraSeller() {
		
	}
	
	/**
	 * 下拉的全部时间
	 */
	private void initgroups() {
		groups.add("全部时间");
		groups.add("最近一周");
		groups.add("今天");
		groups.add("明天");
		groups.add("周末");
	}
}
