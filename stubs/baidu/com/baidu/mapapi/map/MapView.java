// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain FrameLayout that keeps the map's centre, zoom and overlays; no map is drawn. Children
 * added with a MapView.LayoutParams in MODE_MAP are placed at their point.
 */
public class MapView extends FrameLayout {
	GeoPoint center;
	float zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private boolean builtInZoomControls;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * This is empty in this stub, as are onResume and destroy; the SDK's MapView pauses, resumes
	 * and frees its map rendering here, called from the hosting activity's lifecycle.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof LayoutParams))
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.mode != LayoutParams.MODE_MAP || lp.point == null)
				continue;
			Point p = projection.toPixels(lp.point, null);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = p.x;
			int y = p.y;
			if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
				x -= w / 2;
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/**
	 * Ties a child view to a point of the map; alignment says which part of the view sits on it.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public static final int MODE_MAP = 0;

		public int mode = MODE_MAP;
		final GeoPoint point;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
