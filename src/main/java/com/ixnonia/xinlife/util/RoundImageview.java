/*
 * onDraw clips the canvas to the largest circle centred in the view, lets ImageView draw inside
 * that clip, then restores the canvas. With no drawable it draws with no clip.
 */
package com.ixnonia.xinlife.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that shows its image clipped to a circle (avatars, seller photos). */
public class RoundImageview extends ImageView {

	/**
	 * A single Path is reset and reused on every draw instead of being allocated in onDraw.
	 */
	private final Path mClip = new Path();

	public RoundImageview(Context context) {
		super(context);
	}

	public RoundImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		float w = getWidth(), h = getHeight();
		mClip.reset();
		// The radius is half the shorter side, so a 100x60 view gets a 30 px circle centred at
		// (50, 30).
		mClip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
