/*
 * Offers a full-screen drop-down of fixed distance ranges, from 200M up to the whole city. Unlike
 * the other drop-downs, it writes no application state. A tap passes the chosen label text itself,
 * such as "1KM", to the submit listener and closes the popup. Tapping the background layout closes
 * the popup without a choice.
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
 * 下拉距离
 */
public class PulldownDistance extends BasePopupWindow {
	private XialaDistanceAdapter adapter;
	private Pull_ListView list;
	private LinearLayout pulldownsort;// 顶层布局等

	public PulldownDistance(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.xialadistance,
				null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				context);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}

	@Override
	public void initViews() {
		// The labels are appended to the inherited Distancegroups before the adapter is built from
		// it, so a list position equals the label's index.
		initgroups();
		pulldownsort = (LinearLayout) findViewById(R.id.pulldownsort);
		list = (Pull_ListView) findViewById(R.id.list);
		adapter = new XialaDistanceAdapter(context, Distancegroups);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The submit listener is called without a null check, so it has to be set before a
				// row can be tapped.
				mOnSubmitClickListener.onClick(Distancegroups.get(position));
				dismiss();
			}

		});
	}

	@Override
	public void initEvents() {
		pulldownsort.setOnClickListener(new View.OnClickListener() {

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
	 * 下拉的距离选项
	 */
	private void initgroups() {
		Distancegroups.add("200M");
		Distancegroups.add("500M");
		Distancegroups.add("1KM");
		Distancegroups.add("2KM");
		Distancegroups.add("5KM");
		Distancegroups.add("全城");
	}

}
