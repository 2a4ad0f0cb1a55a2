/*
 * Adds nothing to XListView, so refresh, footer loading and the listener work the same under this
 * name.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.util.AttributeSet;

/** The pull-to-refresh / load-more list XListView under its second name. */
public class XActivitiesListView extends XListView {

	public XActivitiesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
