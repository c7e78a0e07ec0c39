// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its marker and items. A tap hits an item when it falls on the item's point.
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final MapView mapView;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	@SuppressWarnings("unchecked")
	public void addItem(OverlayItem item) {
		items.add((T) item);
	}

	public List<T> getAllItem() {
		return items;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		for (T item : items) {
			GeoPoint p = item.getPoint();
			if (pt != null && p != null && p.getLatitudeE6() == pt.getLatitudeE6()
					&& p.getLongitudeE6() == pt.getLongitudeE6())
				return true;
		}
		return false;
	}
}
