// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi.search;

import java.util.List;

/**
 * A transit plan: its rides (lines) and walks (routes); distance in metres, time in seconds.
 */
public class MKTransitRoutePlan {
	private final String content;
	private final int distance;
	private final int time;
	private final List<MKLine> lines;
	private final List<MKRoute> routes;

	MKTransitRoutePlan(String content, int distance, int time, List<MKLine> lines, List<MKRoute> routes) {
		this.content = content;
		this.distance = distance;
		this.time = time;
		this.lines = lines;
		this.routes = routes;
	}

	public String getContent() {
		return content;
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int i) {
		return lines.get(i);
	}

	public int getNumRoute() {
		return routes.size();
	}

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}
}
