/*
 * A map overlay of MyoverLay markers that can attach an info bubble to its first item. The
 * constructor keeps the context and map view. onRest later uses them to inflate the bubble layout,
 * fill it from the item's title and address_name, and add it to the map at the item's point. Taps
 * go to the base class unchanged.
 */
package util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velnelia.android.nctv.green.R;

public class PlaceItemizedOverlay extends ItemizedOverlay<MyoverLay> {
	private static final String tag = "PlaceItemizedOverlay";
	private Context context;
	private double mlat;
	private double mlon;
	private MapView mapview;
	
	public PlaceItemizedOverlay(Context context, Drawable marker, MapView view) {
		super(marker, view);
		this.context = context;
		this.mapview = view;
	}
	
	public void setpoint(double lat,double lon){
		this.mlat = lat;
		this.mlon = lon;
	}
	
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return super.onTap(pt,mapView);
    }
	
	public void onRest(){
		// Needs at least one item: get(0) throws on an empty overlay, and only the first item ever
		// gets a bubble.
		MyoverLay iteminfo = getAllItem().get(0);
		// The null check makes repeated calls add the bubble only once.
		if(iteminfo.displayinfo==null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			iteminfo.displayinfo = inflater.inflate(R.layout.overlayinfo, null);
			TextView stationname = (TextView) iteminfo.displayinfo.findViewById(R.id.stationname);//悬浮窗口设备名称
			TextView addressinfo = (TextView) iteminfo.displayinfo.findViewById(R.id.addressinfo);//悬浮窗口设备使用地址信息
			GeoPoint gp = iteminfo.getPoint();
			Point p = new Point();
			mapview.getProjection().toPixels(gp,p );
			stationname.setText(iteminfo.getTitle());
			addressinfo.setText(iteminfo.address_name);
			
			// Anchored at the geo point with BOTTOM_CENTER, so the bubble's bottom edge is centred
			// on the marker position.
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(//  新建一个布局参数
	                		MapView.LayoutParams.WRAP_CONTENT,//  width
	                        MapView.LayoutParams.WRAP_CONTENT,//  height
	                        gp,
	                        MapView.LayoutParams.BOTTOM_CENTER );
			// MODE_MAP positions the view by geo point, so it moves with the map as it pans and
			// zooms.
			layoutParam.mode = MapView.LayoutParams.MODE_MAP;//布局模式 相对于地图 
			mapview.addView(iteminfo.displayinfo, layoutParam);//显示泡泡图
			mapview.requestLayout();
			
		}
		
	}

}
