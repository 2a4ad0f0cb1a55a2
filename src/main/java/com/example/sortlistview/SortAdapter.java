/*
 * Adapts a list of SortModel rows for a ListView and shows a letter header on a row only when it
 * is the first row with that sortLetters character. The test assumes the list is sorted so that
 * each letter's rows are contiguous; with unsorted input, headers would repeat or appear in the
 * wrong places.
 */
package com.example.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixnonia.bingo.R;

import java.util.List;

/**
 * The A-Z city list: rows are grouped by their sort letter, the letter shown as a header on the
 * first row of each group. A section is the letter's char.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<SortModel> list;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** Shows the given (filtered) list instead. */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_item, parent, false);
		TextView catalog = (TextView) view.findViewById(R.id.sort_item_catalog);
		TextView title = (TextView) view.findViewById(R.id.sort_item_title);
		SortModel model = list.get(position);
		int section = getSectionForPosition(position);
		// Recycled rows keep their old header visibility, so both branches set it. E.g. with rows
		// A, A, B, row 2 is in section 'B', whose first row is 2, so its header shows; row 1 maps
		// to row 0 and hides its header.
		if (position == getPositionForSection(section)) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(model.getName());
		return view;
	}

	/** The section (first char of the sort letter) of the row at position. */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/** The first row of the given section, or -1 if there is none. */
	public int getPositionForSection(int section) {
		// Linear scan, so each getView costs a pass over the list up to that letter.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section)
				return i;
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}
}
