// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi.search;

import java.util.List;

/**
 * A driving or walking plan: distance in metres, time in seconds.
 */
public class MKRoutePlan {
	private final int distance;
	private final int time;
	private final List<MKRoute> routes;

	MKRoutePlan(int distance, int time, List<MKRoute> routes) {
		this.distance = distance;
		this.time = time;
		this.routes = routes;
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}
}
