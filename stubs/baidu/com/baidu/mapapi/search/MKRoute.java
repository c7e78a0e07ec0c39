// Stand-in for the Baidu map SDK, which cannot be had here (its renderer, device and route server are not rebuilt).
package com.baidu.mapapi.search;

import java.util.List;

/**
 * A run of steps. In a transit plan, index is the number of the line after which it is walked
 * (-1: before the first).
 */
public class MKRoute {
	private final int index;
	private final List<MKStep> steps;

	MKRoute(int index, List<MKStep> steps) {
		this.index = index;
		this.steps = steps;
	}

	public int getIndex() {
		return index;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int i) {
		return steps.get(i);
	}
}
