/*
 * A ListView subclass with only the inflation constructor, changing no ListView behaviour.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the pull-down menus (popwindow/Pulldown*). */
public class Pull_ListView extends ListView {

	public Pull_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
