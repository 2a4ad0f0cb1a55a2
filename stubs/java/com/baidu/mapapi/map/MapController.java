// Stand-in for Baidu map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point.getLatitudeE6(), point.getLongitudeE6());
	}

	/** Levels 3 (whole country) to 19 (streets). */
	public void setZoom(float level) {
		mapView.zoomTo(level);
	}

	/** Whether taps on the map reach its overlays. */
	public void enableClick(boolean enabled) {
		mapView.clickEnabled = enabled;
	}
}
