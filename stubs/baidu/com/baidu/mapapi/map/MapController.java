// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Sets the centre and zoom of its MapView; animateTo moves at once.
 */
public class MapController {
	private final MapView mapView;
	private boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void setZoom(float zoom) {
		mapView.zoom = zoom;
		mapView.requestLayout();
	}

	public void animateTo(GeoPoint pt) {
		setCenter(pt);
	}

	public void setCenter(GeoPoint pt) {
		mapView.center = pt;
		mapView.requestLayout();
	}
}
