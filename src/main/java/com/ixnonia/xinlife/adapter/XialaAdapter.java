/*
 * Adds an optional icon and a highlighted row to the base text rows; the highlight follows
 * selectedPosition, which starts at lastItem and is moved by setSelectedPosition.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnonia.bingo.R;

import java.util.List;

/**
 * First-level rows of the category pull-down: an icon (image[i], when given) and the title; the
 * selected row is drawn in the colour of the second-level list beside it.
 */
public class XialaAdapter extends XialaDistanceAdapter {

	private int[] image;
	private int selectedPosition;

	public XialaAdapter(Context context, List<String> groups, int[] image, int lastItem) {
		super(context, groups);
		this.image = image;
		this.selectedPosition = lastItem;
	}

	public void setSelectedPosition(int position) {
		// Only stores the index; the rows repaint after the caller calls notifyDataSetChanged.
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ImageView icon = (ImageView) row.findViewById(R.id.xiala_item_icon);
		// A null or short image array leaves the later rows without icons; both branches set
		// visibility because recycled rows keep their previous state.
		if (image != null && position < image.length) {
			icon.setImageResource(image[position]);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		// Set on every call so that a recycled row that was highlighted is cleared.
		row.setBackgroundColor(position == selectedPosition ? 0xffe4e3de : Color.WHITE);
		return row;
	}
}
