/*
 * A map marker item that carries extra text fields and an info view alongside the base point,
 * title and snippet.
 */
package util;

import android.view.View;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 用于annotation信息
 */
public class MyoverLay extends OverlayItem {
	
	public String code="";//院所code
	public String gcode="";//设备code
	public String gstatus="1";
	public String name;//院所名称
	/**
	 * Stays null until PlaceItemizedOverlay.onRest inflates the bubble; once set, it stops the
	 * bubble from being added again.
	 */
	public View displayinfo;
	public String address_name;
	public String type;
	public String id;
	
	public MyoverLay(GeoPoint geoPoint, String name, String type) {
		super(geoPoint, name, type);
		this.name = name;
		this.type = type;
	
	}

}
