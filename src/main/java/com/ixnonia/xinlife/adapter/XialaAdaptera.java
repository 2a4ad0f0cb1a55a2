/*
 * Shows one group's child titles: the list at index groupPosition, which must be in range or get
 * throws.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;

import java.util.ArrayList;

/** Second-level rows of the category pull-down: the children of group groupPosition. */
public class XialaAdaptera extends XialaDistanceAdapter {

	public XialaAdaptera(Context context, ArrayList<ArrayList<String>> child, int groupPosition) {
		super(context, child.get(groupPosition));
	}
}
