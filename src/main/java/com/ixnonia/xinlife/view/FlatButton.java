/*
 * Each theme builds a StateListDrawable of two rounded rectangles from one THEMES row: the pressed
 * state gets the row's second colour and every other state the first. The constructor makes the
 * text white and applies theme 2.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/** Flat coloured button; setTheme picks the colour (2 = normal, 8 = greyed out). */
public class FlatButton extends Button {

	/** Normal and pressed colour of each theme number. */
	private static final int[][] THEMES = { { 0xff2c3e50, 0xff1a252f }, { 0xff3498db, 0xff2980b9 },
			{ 0xff1abc9c, 0xff16a085 }, { 0xff2ecc71, 0xff27ae60 }, { 0xff9b59b6, 0xff8e44ad },
			{ 0xfff1c40f, 0xfff39c12 }, { 0xffe67e22, 0xffd35400 }, { 0xffe74c3c, 0xffc0392b },
			{ 0xffbdc3c7, 0xffbdc3c7 } };

	public FlatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setTheme(2);
	}

	/**
	 * theme indexes THEMES directly, so only 0 to 8 are valid, and any other number throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setTheme(int theme) {
		StateListDrawable bg = new StateListDrawable();
		// Order matters: a state list uses the first entry that matches, so the pressed entry must
		// come before the empty state set, which matches everything.
		bg.addState(new int[] { android.R.attr.state_pressed }, shape(THEMES[theme][1]));
		bg.addState(new int[0], shape(THEMES[theme][0]));
		setBackgroundDrawable(bg);
	}

	private GradientDrawable shape(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(4 * getResources().getDisplayMetrics().density);
		d.setColor(color);
		return d;
	}
}
