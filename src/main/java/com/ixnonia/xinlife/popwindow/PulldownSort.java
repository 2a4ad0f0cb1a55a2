/*
 * Builds a two-level drop-down of seller categories from the application's extraSellerInfoList.
 * initExtraSeller turns the flat list into top-level groups and per-group child lists. initViews
 * shows the groups, and tapping a group opens a second list of its children. Tapping a child looks
 * up its catID by title, reports "title-catID" to the submit listener and closes the popup. Only
 * initExtraSeller fills groups and child, so it has to run before initViews hands them to the
 * adapters.
 */
package com.ixnonia.xinlife.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.adapter.XialaAdapter;
import com.ixnonia.xinlife.adapter.XialaAdaptera;
import com.ixnonia.xinlife.base.BasePopupWindow;
import com.ixnonia.xinlife.bean.ExtraSellerInfo;
import com.ixnonia.xinlife.view.Pull_ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下拉全部分类
 */
public class PulldownSort extends BasePopupWindow {
	private XialaAdapter allpulldownsort;
	private XialaAdaptera childadapter;
	private Pull_ListView list;
	private LinearLayout mLayoutRoot;
	/**
	 * Holds the position of the last tapped group. The child adapter uses it to pick which child
	 * list to show.
	 */
	public int foodpoition;// 拿去二级子数据的position
	private int last_item = -1;
	private ListView list1;
	private ArrayList<String> groups;
	private ArrayList<ArrayList<String>> child;

	public PulldownSort(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.xiala, null),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, context);
		this.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}

	@Override
	public void initViews() {
		mLayoutRoot = (LinearLayout) findViewById(R.id.pulldownroot);
		allpulldownsort = new XialaAdapter(context, groups, image,
				last_item);
		list = (Pull_ListView) findViewById(R.id.list);
		list.setAdapter(allpulldownsort);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 获取二级菜单
				foodpoition = position;

				// Marks the tapped group as selected and redraws the group list, then rebinds the
				// second list to that group's children.
				allpulldownsort.setSelectedPosition(position);
				allpulldownsort.notifyDataSetInvalidated();
				childadapter = new XialaAdaptera(context, child, foodpoition);
				list1 = (ListView) findViewById(R.id.list1);
				list1.setVisibility(View.VISIBLE);
				list1.setBackgroundColor(Color.parseColor("#e4e3de"));
				list1.setDivider(null);
				list1.setAdapter(childadapter);
				list1.setCacheColorHint(Color.TRANSPARENT);
				list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Each child list starts with "全部" plus the parent title. Stripping the
						// first "全部" turns "全部Food" into "Food", which then matches the parent's
						// own entry.
						String title = child.get(position).get(arg2)
								.toString().replaceFirst("全部", "");
						// catID stays 0 when no entry in extraSellerInfoList has exactly that
						// title, and the first match wins.
						int catID = 0;
						for (int i = 0; i < baseApplication.extraSellerInfoList
								.size(); i++) {
							if (baseApplication.extraSellerInfoList.get(i)
									.getTitle().equals(title)) {
								catID = baseApplication.extraSellerInfoList.get(i)
										.getCatID();
								Log.d("qvqv", "!!!" + catID);
								break;
							}
						}
						mOnSubmitClickListener.onClick(title + "-" + catID);
						dismiss();
					}
				});

			}
		});
	}

	@Override
	public void initEvents() {
		mLayoutRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void initExtraSeller() {
		List<ExtraSellerInfo> extraSellerInfo = baseApplication.extraSellerInfoList;
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		// Index 0 in both groups and child is the "all categories" entry, which keeps group
		// positions aligned with child indexes.
		groups = new ArrayList<String>();
		groups.add("全部分类");
		child = new ArrayList<ArrayList<String>>();
		ArrayList<String> array1 = new ArrayList<String>();
		array1.add("全部分类");
		child.add(array1);
		if (extraSellerInfo.size() > 0) {
			for (int i = 0; i < extraSellerInfo.size(); i++) {
				// In the first pass, entries with an empty father are top-level. map records catID
				// to group index, and each group's child list opens with a "全部" plus title row.
				if ("".equals(extraSellerInfo.get(i).getFather())) {
					groups.add(extraSellerInfo.get(i).getTitle());
					map.put(extraSellerInfo.get(i).getCatID(), groups.size() - 1);
					ArrayList<String> array = new ArrayList<String>();
					array.add("全部" + extraSellerInfo.get(i).getTitle());
					child.add(array);
				}
			}
			// A second pass lets children listed before their parent still find it. If father is
			// not a number, or names no top-level catID, the exception is caught and the entry is
			// skipped. In the second case map.get returns null and unboxing throws.
			for (int i = 0; i < extraSellerInfo.size(); i++) {
				if (!"".equals(extraSellerInfo.get(i).getFather())) {
					try {
						int fatherID = Integer.parseInt(extraSellerInfo.get(i)
								.getFather());
						child.get(map.get(fatherID)).add(
								extraSellerInfo.get(i).getTitle());

					} catch (Exception e) {

					}
				}
			}
		}
		Log.e("", groups.toString() + ">>>>>>>>>>" + child.toString());

	}

	@Override
	public void init() {
		
	}

}
