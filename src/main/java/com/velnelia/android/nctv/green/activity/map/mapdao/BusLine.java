/*
 * Serializable record for one bus route segment: a numeric line type (default 0) and its
 * description text.
 */
package com.velnelia.android.nctv.green.activity.map.mapdao;

import java.io.Serializable;

public class BusLine implements Serializable {
	private static final long serialVersionUID = -7060210523300464481L;
	public int line_type = 0;//线路类型
	public String des_info = "";//详细信息
	public BusLine() {
	}

}
