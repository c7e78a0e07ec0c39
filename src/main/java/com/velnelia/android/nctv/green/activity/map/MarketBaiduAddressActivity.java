/*
 * Marks one place on a map. It reads the name, the address and the lat/lon strings from the
 * Intent, ensures the shared map manager exists, then inflates the map. It then converts the
 * degrees to a GeoPoint and adds a one-item overlay showing the name and address. If lat or lon
 * cannot be parsed, a toast shows and the map stays unmarked. The lifecycle callbacks forward to
 * the MapView.
 */
package com.velnelia.android.nctv.green.activity.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.MyApplication;

import util.MyoverLay;
import util.PlaceItemizedOverlay;

/**
 * 农展馆位置：在地图上标出 lat/lon（度）处的标注，并显示名称和地址的气泡。
 */
public class MarketBaiduAddressActivity extends BaseActivity {

	private MapView mMapView = null;
	private MyApplication app = null;
	private TextView left, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String address = intent.getStringExtra("address");

		app = (MyApplication) this.getApplication();
		// The manager must exist before the MapView in the layout is inflated.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new MyApplication.MyGeneralListener());
		}
		setContentView(R.layout.maket_address);

		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		// The place name serves as both the title and the map item's label.
		title.setText(name);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(16.0f);
		mMapView.setBuiltInZoomControls(true);

		double lat, lon;
		try {
			// A missing extra (null) throws NullPointerException and non-numeric text throws
			// NumberFormatException. The catch covers both.
			lat = Double.parseDouble(intent.getStringExtra("lat"));
			lon = Double.parseDouble(intent.getStringExtra("lon"));
		} catch (Exception e) {
			commonUtil.shortToast("暂无地图信息");
			return;
		}
		// 微度 (度 * 1E6)
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		// For example, lat 31.5 becomes 31500000 in the point above, and the int cast drops any
		// fraction of a microdegree.
		mMapView.getController().animateTo(point);
		mMapView.getController().setCenter(point);

		Drawable marker = getResources().getDrawable(R.drawable.mapmarkar);
		PlaceItemizedOverlay overlay = new PlaceItemizedOverlay(this, marker, mMapView);
		// setpoint receives the raw degrees, while the item receives the point in microdegrees.
		overlay.setpoint(lat, lon);
		MyoverLay item = new MyoverLay(point, name, "");
		// The address goes into the item's field, while the constructor takes the name and an
		// empty string.
		item.address_name = address;
		overlay.addItem(item);
		mMapView.getOverlays().add(overlay);
		try {
			// Any exception from refresh is reported as a network error toast.
			mMapView.refresh();
		} catch (Exception e) {
			commonUtil.shortToast("网络异常");
		}
		// The bubble for the single item.
		overlay.onRest();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Only the MapView is released, since this screen starts no search.
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
