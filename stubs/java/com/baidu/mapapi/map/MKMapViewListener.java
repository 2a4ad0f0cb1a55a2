// Stand-in for Baidu map SDK's MKMapViewListener: events of a MapView (only onMapMoveFinish is
// fired by the stand-in MapView: after its centre or zoom changed).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap b);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
