/*
 * Builds a small progress panel in code, a horizontal layout with a ProgressBar and a text, and
 * lets the text change while the dialog is showing.
 */
package com.ixnonia.xinlife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Loading dialog: a spinning wheel and a line of text. */
public class FlippingLoadingDialog extends Dialog {

	private final TextView mText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16 dp to pixels: at density 2.0 this gives 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xdd000000);
		layout.addView(new ProgressBar(context));
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setPadding(pad, 0, 0, 0);
		mText.setText(text);
		layout.addView(mText);
		setContentView(layout);
		// With a transparent window background, only the layout's own colour is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Taps outside are ignored, but BACK still cancels because the dialog remains cancelable.
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
