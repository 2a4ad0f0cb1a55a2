/*
 * Backs a list view with a list of items, inflating or recycling one row layout and filling its
 * text view with text(item), which subclasses override to read a field.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonia.bingo.R;

import java.util.List;

/** Rows of the pull-down menus: one text per row (R.layout.xiala_item); a subclass may show a field of its items. */
public class XialaDistanceAdapter extends BaseAdapter {

	protected Context context;
	private List<?> items;

	public XialaDistanceAdapter(Context context, List<?> items) {
		this.context = context;
		// The list is kept by reference, so after changing it the caller must call
		// notifyDataSetChanged.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.xiala_item, parent, false);
		((TextView) convertView.findViewById(R.id.xiala_item_text)).setText(text(items.get(position)));
		return convertView;
	}

	protected String text(Object item) {
		// By default items must be Strings; any other type needs an override, or this cast throws
		// ClassCastException.
		return (String) item;
	}
}
