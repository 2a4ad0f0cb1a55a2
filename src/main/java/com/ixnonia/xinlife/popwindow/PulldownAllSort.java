/*
 * Shows a full-screen drop-down of event categories: an "all categories" row followed by every
 * title in the application's extraEventInfoList. Picking a row reports "catID title" to the submit
 * listener and closes the popup. Picking a real category also stores its catID in
 * baseApplication.sort and its title in extraEventSearch2. Tapping the background layout closes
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

public class PulldownAllSort extends BasePopupWindow {
	private XialaDistanceAdapter adapter;
	private Pull_ListView lista;
	private LinearLayout pulldownsort;// 顶层布局等

	public PulldownAllSort(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.xialadistance,
				null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				context);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}

	@Override
	public void initViews() {
		// The header row is added before init appends the event titles, so a list position p above
		// 0 maps to extraEventInfoList index p-1.
		groupsort.add("全部分类");
		lista = (Pull_ListView) findViewById(R.id.list);
		pulldownsort = (LinearLayout) findViewById(R.id.pulldownsort);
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
		for (int i = 0; i < baseApplication.extraEventInfoList.size(); i++) {
			groupsort.add(baseApplication.extraEventInfoList.get(i).getTitle());
		}
		adapter = new XialaDistanceAdapter(context, groupsort);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 reports "0 全部分类" and leaves the shared sort fields unchanged.
				if (position == 0) {
					String title = "全部分类";
					if (PulldownAllSort.this.mOnSubmitClickListener != null) {
						PulldownAllSort.this.mOnSubmitClickListener
								.onClick(String.valueOf(0)
										+ " " + title);
					}
					dismiss();
				} else {
					// Steps back past the header row: tapping position 3 reads
					// extraEventInfoList.get(2), so an entry with catID 7 and title "X" is
					// reported as "7 X".
					int catID = baseApplication.extraEventInfoList.get(position - 1).getCatID();
					baseApplication.sort = catID;
					String title = baseApplication.extraEventInfoList.get(position - 1).getTitle();
					baseApplication.extraEventSearch2 = title;
					if (PulldownAllSort.this.mOnSubmitClickListener != null) {
						PulldownAllSort.this.mOnSubmitClickListener
								.onClick(String.valueOf(catID)
										+ " " + title);
					}
					dismiss();
				}
			}
		});
	}

	@Override
	public void initExtraSeller() {
		
	}
}
