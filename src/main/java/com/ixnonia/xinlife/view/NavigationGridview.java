/*
 * Adds nothing to MyGridView; layouts that name this class get the same unbounded-height
 * measuring.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.util.AttributeSet;

/** The full-height grid MyGridView under its second name. */
public class NavigationGridview extends MyGridView {

	public NavigationGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
