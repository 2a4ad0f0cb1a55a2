/*
 * The caller sets count and selection. setCount requests a layout because the width depends on how
 * many dots there are, while setSeletion only redraws. The dots have a 4 dp radius and 8 dp gaps
 * and are measured and drawn as one centred row.
 */
package com.ixnonia.xinlife.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Row of page dots; the dot of the selected page is drawn solid. */
public class FlowIndicator extends View {

	private int count;
	private int selection;
	private final float radius;
	private final float space;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		space = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public int getCount() {
		return count;
	}

	public void setSeletion(int index) {
		selection = index;
		invalidate();
	}

	private int contentWidth() {
		// 3 dots at density 1 give 3 × 8 + 2 × 8 = 40 px, and zero dots give 0 instead of minus
		// one gap.
		return count == 0 ? 0 : (int) (count * 2 * radius + (count - 1) * space);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Starts at the first dot's centre so the row is centred; a selection outside 0..count-1
		// leaves every dot unselected.
		float x = (getWidth() - contentWidth()) / 2f + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selection ? Color.WHITE : 0x88ffffff);
			canvas.drawCircle(x + i * (2 * radius + space), y, radius, paint);
		}
	}
}
