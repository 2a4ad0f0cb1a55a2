/*
 * Only passes the theme resource on to Dialog and adds no behaviour.
 */
package com.ixnonia.xinlife.view;

import android.app.Dialog;
import android.content.Context;

/** Dialog in the app's own theme (R.style.MyDialogStyle); callers set its content view. */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
