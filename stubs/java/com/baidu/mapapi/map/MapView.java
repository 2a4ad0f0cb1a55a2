// Stand-in for Baidu map SDK's MapView. No map tiles here: a plain view that keeps its centre,
// zoom and overlays, draws the overlays' markers and the popups on a plain grid, moves when
// dragged or told (then fires onMapMoveFinish), and hands a tap on a marker to its overlay's
// onTap(index) (else onTap(point, mapView)) and a tap on a popup image to its listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
	private static final int GRID = 100;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	private final MapController controller = new MapController(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint();
	private final Rect rect = new Rect();
	private int centerLatE6, centerLonE6;
	float zoom = 12;
	boolean clickEnabled = true;
	private ZoomControls zoomControls;
	private MKMapViewListener listener;
	private boolean movePending, dragging;
	private float lastX, lastY, downX, downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(centerLatE6, centerLonE6);
	}

	/** Latitude shown from top to bottom, in millionths of a degree. */
	public int getLatitudeSpan() {
		// Here latitude maps linearly to pixels, so the span is the height divided by pixels per
		// degree. Baidu's map uses a Mercator projection, where the same height spans fewer
		// degrees of latitude away from the equator.
		int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		return (int) (h / pixelsPerDegree() * 1E6);
	}

	/** Zoom-in and zoom-out buttons at the bottom right. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					zoomTo(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					zoomTo(zoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Does nothing here, like onResume(); Baidu's MapView pauses its map rendering in onPause()
	 * and resumes it in onResume().
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	public void onSaveInstanceState(Bundle out) {
		out.putInt("mapview_lat", centerLatE6);
		out.putInt("mapview_lon", centerLonE6);
		out.putFloat("mapview_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle in) {
		if (in != null && in.containsKey("mapview_zoom")) {
			zoomTo(in.getFloat("mapview_zoom"));
			moveTo(in.getInt("mapview_lat"), in.getInt("mapview_lon"));
		}
	}

	void moveTo(int latE6, int lonE6) {
		if (latE6 == centerLatE6 && lonE6 == centerLonE6)
			return;
		centerLatE6 = latE6;
		centerLonE6 = lonE6;
		changed();
	}

	void zoomTo(float level) {
		level = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		if (level == zoom)
			return;
		zoom = level;
		changed();
	}

	/** Redraws, and tells the listener once the current changes are done. */
	private void changed() {
		invalidate();
		if (listener == null || movePending)
			return;
		movePending = true;
		handler.post(new Runnable() {
			public void run() {
				movePending = false;
				if (listener != null)
					listener.onMapMoveFinish();
			}
		});
	}

	/** A whole world 256 * 2^zoom pixels wide. */
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, zoom) / 360;
	}

	private float x(GeoPoint p) {
		return (float) (getWidth() / 2 + (p.getLongitudeE6() - centerLonE6) / 1E6 * pixelsPerDegree());
	}

	private float y(GeoPoint p) {
		return (float) (getHeight() / 2 - (p.getLatitudeE6() - centerLatE6) / 1E6 * pixelsPerDegree());
	}

	/** Bounds of a marker: centred on the point horizontally, its bottom on the point. */
	private void markerBounds(Drawable marker, GeoPoint p, Rect out) {
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 32;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 32;
		int x = (int) x(p), y = (int) y(p);
		out.set(x - w / 2, y - h, x + w / 2, y);
	}

	/** Bounds of image i of a shown popup; null when it is hidden. */
	private Rect popupBounds(PopupOverlay pop, int i, Rect out) {
		if (pop.bitmaps == null)
			return null;
		int total = 0;
		for (Bitmap b : pop.bitmaps)
			total += b.getWidth();
		int left = (int) x(pop.point) - total / 2, bottom = (int) y(pop.point) - pop.yOffset;
		for (int k = 0; k < i; k++)
			left += pop.bitmaps[k].getWidth();
		Bitmap b = pop.bitmaps[i];
		out.set(left, bottom - b.getHeight(), left + b.getWidth(), bottom);
		return out;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEA, 0xE6, 0xDC));
		paint.setColor(Color.rgb(0xD6, 0xD0, 0xC2));
		double ppd = pixelsPerDegree();
		int w = getWidth(), h = getHeight();
		int ox = (int) (w / 2 - centerLonE6 / 1E6 * ppd) % GRID;
		int oy = (int) (h / 2 + centerLatE6 / 1E6 * ppd) % GRID;
		for (int x = ox < 0 ? ox + GRID : ox; x < w; x += GRID)
			canvas.drawLine(x, 0, x, h, paint);
		for (int y = oy < 0 ? oy + GRID : oy; y < h; y += GRID)
			canvas.drawLine(0, y, w, y, paint);
		for (Overlay o : overlays) {
			if (!(o instanceof ItemizedOverlay))
				continue;
			ItemizedOverlay<?> io = (ItemizedOverlay<?>) o;
			for (int i = 0; i < io.size(); i++) {
				Drawable m = io.markerOf(i);
				if (m == null)
					continue;
				markerBounds(m, io.getItem(i).getPoint(), rect);
				m.setBounds(rect);
				m.draw(canvas);
			}
		}
		for (PopupOverlay pop : popups) {
			for (int i = 0; pop.bitmaps != null && i < pop.bitmaps.length; i++) {
				popupBounds(pop, i, rect);
				canvas.drawBitmap(pop.bitmaps[i], rect.left, rect.top, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only one-finger drags and taps are handled here; Baidu's MapView also zooms on a
		// two-finger pinch, which this stub does not.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > slop)
				dragging = true;
			if (dragging) {
				double ppd = pixelsPerDegree();
				centerLonE6 -= (int) ((e.getX() - lastX) / ppd * 1E6);
				centerLatE6 += (int) ((e.getY() - lastY) / ppd * 1E6);
				lastX = e.getX();
				lastY = e.getY();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging)
				changed();
			else if (clickEnabled)
				tap((int) e.getX(), (int) e.getY());
			return true;
		}
		return super.onTouchEvent(e);
	}

	private void tap(int x, int y) {
		for (int p = popups.size() - 1; p >= 0; p--) {
			PopupOverlay pop = popups.get(p);
			for (int i = 0; pop.bitmaps != null && i < pop.bitmaps.length; i++) {
				if (popupBounds(pop, i, rect).contains(x, y)) {
					if (pop.listener != null)
						pop.listener.onClickedPopup(i);
					return;
				}
			}
		}
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int o = list.size() - 1; o >= 0; o--) {
			if (!(list.get(o) instanceof ItemizedOverlay))
				continue;
			ItemizedOverlay<?> io = (ItemizedOverlay<?>) list.get(o);
			for (int i = io.size() - 1; i >= 0; i--) {
				Drawable m = io.markerOf(i);
				if (m == null)
					continue;
				markerBounds(m, io.getItem(i).getPoint(), rect);
				if (rect.contains(x, y) && io.onTap(i))
					return;
			}
		}
		double ppd = pixelsPerDegree();
		GeoPoint point = new GeoPoint(
				centerLatE6 - (int) ((y - getHeight() / 2) / ppd * 1E6),
				centerLonE6 + (int) ((x - getWidth() / 2) / ppd * 1E6));
		for (int o = list.size() - 1; o >= 0; o--) {
			if (list.get(o) instanceof ItemizedOverlay
					&& ((ItemizedOverlay<?>) list.get(o)).onTap(point, this))
				return;
		}
	}
}
