// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Collections;
import java.util.Locale;

/**
 * Answers from its input, with no route server: a route search gives one plan straight from the
 * start point to the end point, as long as the great-circle distance between them and taking that
 * distance at the mode's speed. Answers go to the listener given to init, on the main thread.
 */
public class MKSearch {
	/** Error code for a search whose two points are equal, or either is missing or zero. */
	private static final int ERROR_NO_ROUTE = 100;
	private static final double EARTH_RADIUS = 6371000; // m
	private static final double WALKING_SPEED = 1.3; // m/s
	private static final double DRIVING_SPEED = 10;
	private static final double TRANSIT_SPEED = 5;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int transitPolicy;
	private int drivingPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** After this nothing more is answered. */
	public void destory() {
		listener = null;
	}

	public int setTransitPolicy(int policy) {
		transitPolicy = policy;
		return 0;
	}

	public int setDrivingPolicy(int policy) {
		drivingPolicy = policy;
		return 0;
	}

	/** Answers the point's coordinates, in degrees, as the street. */
	public int reverseGeocode(final GeoPoint pt) {
		post(new Runnable() {
			public void run() {
				if (pt == null) {
					listener.onGetAddrResult(null, ERROR_NO_ROUTE);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.addressComponents = new MKGeocoderAddressComponent();
				// district and streetNumber are always empty here, whereas the SDK's reverse
				// geocoder fills them for the point from its address data.
				info.addressComponents.district = "";
				info.addressComponents.street = String.format(Locale.US, "%.6f,%.6f",
						pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6);
				info.addressComponents.streetNumber = "";
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		post(new Runnable() {
			public void run() {
				if (!routable(start, end)) {
					listener.onGetDrivingRouteResult(null, ERROR_NO_ROUTE);
					return;
				}
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start,
						Collections.singletonList(routePlan(start, end, DRIVING_SPEED))), 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		post(new Runnable() {
			public void run() {
				if (!routable(start, end)) {
					listener.onGetWalkingRouteResult(null, ERROR_NO_ROUTE);
					return;
				}
				listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start,
						Collections.singletonList(routePlan(start, end, WALKING_SPEED))), 0);
			}
		});
		return 0;
	}

	/**
	 * One ride from the start (get-on stop) to the end (get-off stop), followed by one route
	 * (index 0: after the first line) that ends the plan.
	 */
	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		post(new Runnable() {
			public void run() {
				if (!routable(start, end)) {
					listener.onGetTransitRouteResult(null, ERROR_NO_ROUTE);
					return;
				}
				int distance = distance(start.pt, end.pt);
				MKPoiInfo on = new MKPoiInfo();
				on.name = "起点";
				MKPoiInfo off = new MKPoiInfo();
				off.name = "终点";
				MKLine line = new MKLine("公交", on, off);
				MKTransitRoutePlan plan = new MKTransitRoutePlan(line.getTitle(), distance,
						(int) Math.round(distance / TRANSIT_SPEED), Collections.singletonList(line),
						Collections.singletonList(route(distance)));
				listener.onGetTransitRouteResult(
						new MKTransitRouteResult(Collections.singletonList(plan)), 0);
			}
		});
		return 0;
	}

	/** Runs the answer on the main thread, unless the search has been destroyed by then. */
	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					answer.run();
			}
		});
	}

	private static boolean routable(MKPlanNode start, MKPlanNode end) {
		if (start == null || end == null || isZero(start.pt) || isZero(end.pt))
			return false;
		return start.pt.getLatitudeE6() != end.pt.getLatitudeE6()
				|| start.pt.getLongitudeE6() != end.pt.getLongitudeE6();
	}

	private static boolean isZero(GeoPoint pt) {
		return pt == null || pt.getLatitudeE6() == 0 || pt.getLongitudeE6() == 0;
	}

	/**
	 * The distance is the straight line between the points, while the SDK's plans follow roads.
	 * Time is distance over the fixed speed: for example, 1300 m walking at 1.3 m/s gives 1000 s,
	 * and driving at 10 m/s gives 130 s.
	 */
	private static MKRoutePlan routePlan(MKPlanNode start, MKPlanNode end, double speed) {
		int distance = distance(start.pt, end.pt);
		return new MKRoutePlan(distance, (int) Math.round(distance / speed),
				Collections.singletonList(route(distance)));
	}

	private static MKRoute route(int distance) {
		return new MKRoute(0, Collections.singletonList(new MKStep("从起点到终点，全程约" + distance + "米")));
	}

	/** Great-circle (haversine) distance in metres. */
	private static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - (double) a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
