/*
 * Serializable description of a bus route: start and end labels, a content text and a list of
 * BusLine segments, all public and non-null by default.
 */
package com.velnelia.android.nctv.green.activity.map.mapdao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusDes implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	/**
	 * The start label defaults to a "my location" text, while the end label and content start
	 * empty.
	 */
	public String bus_start = "我的位置";
	public String bus_end = "";
	public String bus_content = "";
	public List<BusLine> bs = new ArrayList<BusLine>();

	public BusDes() {
	}

}
