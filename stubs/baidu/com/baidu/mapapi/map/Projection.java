// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A flat projection about the map's centre, which sits in the middle of the view. At zoom z the
 * whole 360 degrees of longitude span 256 × 2^z pixels, and a degree of latitude as many as one of
 * longitude.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint pt, Point out) {
		if (out == null)
			out = new Point();
		// The projection is flat here; the SDK projects with Mercator, so far points land
		// elsewhere than on its map.
		double pixelsPerE6 = 256 * Math.pow(2, mapView.zoom) / 360e6;
		GeoPoint c = mapView.center;
		long dLat = c == null ? 0 : (long) pt.getLatitudeE6() - c.getLatitudeE6();
		long dLon = c == null ? 0 : (long) pt.getLongitudeE6() - c.getLongitudeE6();
		out.x = mapView.getWidth() / 2 + (int) Math.round(dLon * pixelsPerE6);
		out.y = mapView.getHeight() / 2 - (int) Math.round(dLat * pixelsPerE6);
		return out;
	}
}
