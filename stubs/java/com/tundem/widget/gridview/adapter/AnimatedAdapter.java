// Stand-in for tundem's AnimatedAdapter (animated GridView adapter): the subclass keeps its items
// and overrides removeItem/addItem; the base keeps nothing and animates nothing.
package com.tundem.widget.gridview.adapter;

import android.widget.BaseAdapter;

public abstract class AnimatedAdapter extends BaseAdapter {

	public abstract void removeItem(int position);

	/** enabled: whether the new item is shown as enabled. */
	public void addItem(Object item, boolean enabled) {
	}
}
