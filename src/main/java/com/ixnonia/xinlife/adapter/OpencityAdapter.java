/*
 * Reuses the pull-down adapter's list handling but draws its own cell: each SortModel's city name
 * in R.layout.opencity_item.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sortlistview.SortModel;
import com.ixnonia.bingo.R;

import java.util.List;

/** Grid of the open cities, showing each city's name; items are the SortModels. */
public class OpencityAdapter extends XialaDistanceAdapter {

	public OpencityAdapter(Context context, List<SortModel> cities) {
		super(context, cities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.opencity_item, parent, false);
		((TextView) convertView).setText(((SortModel) getItem(position)).getCityname());
		return convertView;
	}
}
