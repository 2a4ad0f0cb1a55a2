// Stand-in for Baidu map SDK's ItemizedOverlay: markers on a MapView; a tap on a marker reaches
// onTap(index), a tap elsewhere onTap(point, mapView).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
		mapView.invalidate();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean removeAll() {
		items.clear();
		mapView.invalidate();
		return true;
	}

	/** The marker of item index was tapped. */
	protected boolean onTap(int index) {
		return false;
	}

	/** The map was tapped at point, on no marker of this overlay. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	Drawable markerOf(int index) {
		Drawable m = items.get(index).getMarker();
		return m != null ? m : defaultMarker;
	}
}
