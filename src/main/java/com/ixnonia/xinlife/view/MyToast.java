/*
 * Shows a short toast with a custom inflated layout, placed by absolute offsets from the screen's
 * top-left corner. The constructor inflates the layout, caches its text view, creates the Toast
 * from the application context and records the screen size once. Each show call sets the text,
 * measures the layout, picks a top or bottom position, then attaches the view and displays it.
 */
package com.ixnonia.xinlife.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.bingo.R;

public class MyToast {
	public static final int PROMPT_AT_CENTER = 3;
	public static final int PROMPT_AT_TOP = 2;
	public static final int PROMPT_PICTURE_LEFT = 0;
	public static final int PROMPT_PICTURE_RIGHT = 1;

	private int promptheight;
	private int promptwidth;
	private Toast toast;

	private View layout;

	private TextView title;

	private int screenwidth;
	private int screenheight;

	public MyToast(Activity parentactivity) {
		LayoutInflater inflater = parentactivity.getLayoutInflater();
		this.layout = inflater.inflate(R.layout.note_prompt,
				(ViewGroup) parentactivity.findViewById(R.id.noteprompt));
		this.title = ((TextView) this.layout.findViewById(R.id.prompttext));
		this.toast = new Toast(parentactivity.getApplicationContext());
		// The screen size is captured only here, so later rotation is not reflected in placement.
		this.screenwidth = parentactivity.getWindowManager()
				.getDefaultDisplay().getWidth();
		this.screenheight = parentactivity.getWindowManager()
				.getDefaultDisplay().getHeight();
		this.toast.setDuration(Toast.LENGTH_SHORT);
	}

	public void cancle() {
		this.toast.cancel();
	}

	public void show(int txtID, int promptpicturelocation, int promptlocation,
			int fylocation) {
		this.title.setText(txtID);
		// The measure gives the layout's natural content size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		this.layout.measure(w, h);
		this.promptwidth = this.layout.getMeasuredWidth();
		this.promptheight = this.layout.getMeasuredHeight();

		// Only PROMPT_AT_TOP is special; every other value, PROMPT_AT_CENTER included, takes the
		// bottom placement. With a 1080 px wide screen and a 400 px prompt, top gives x = 390,
		// while bottom gives x = 340 and, on a 1920 px high screen with a 100 px prompt, y = 1750.
		switch (promptlocation) {
		case PROMPT_AT_TOP:
			// The offsets are measured from the screen's top-left
			// corner. x is the centred position plus 50 px.
			this.toast.setGravity(Gravity.TOP | Gravity.LEFT, (this.screenwidth - this.promptwidth)
					/ 2 + 50, fylocation);
			break;
		default:
			// Subtraction binds before >>, so x is half the free width. The prompt's bottom sits
			// 70 px above the screen bottom.
			this.toast.setGravity(Gravity.TOP | Gravity.LEFT, this.screenwidth - this.promptwidth >> 1,
					this.screenheight - this.promptheight - 70);
		}
		this.toast.setView(this.layout);
		this.toast.show();
	}

	/**
	 * Returns the height measured by the latest show call, or 0 before any.
	 */
	public int getPromptheight() {
		return this.promptheight;
	}
}
