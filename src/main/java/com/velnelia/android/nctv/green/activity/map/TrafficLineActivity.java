/*
 * Lets the user pick bus, car or walking directions between two points passed in by the calling
 * screen, then opens the matching route screen with them. On start it reads the coordinates and
 * destination name from the intent, makes sure the application holds one shared BMapManager, and
 * asks the Baidu map search to reverse-geocode the start point. That reply fills start_name and
 * the start field. The search button then forwards the start and end coordinates and both names,
 * using extra keys that differ between the bus screen and the car and walk screens.
 */
package com.velnelia.android.nctv.green.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.MyApplication;

public class TrafficLineActivity extends BaseActivity {

	private TextView left, title;

	private EditText startedit, endedit;

	private RadioButton bus, car, walk;

	private Button search;
	String end_name = "", start_name = "";
	/**
	 * Coordinates default to 0 when the intent lacks them.
	 */
	private double start_lat = 0, start_lon = 0, end_lat = 0, end_lon = 0;

	/**
	 * Bound to the application's map manager in onCreate; only its reverse-geocode reply is
	 * handled.
	 */
	MKSearch mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_line);
		Intent intent = getIntent();
		// Read before initView, which copies end_name into the destination field; getStringExtra
		// gives null when the extra is missing.
		end_name = intent.getStringExtra("endname");
		start_lat = intent.getDoubleExtra("startlat", 0);
		start_lon = intent.getDoubleExtra("startlon", 0);
		end_lat = intent.getDoubleExtra("endlat", 0);
		end_lon = intent.getDoubleExtra("endlon", 0);
		initView();
		MyApplication app = (MyApplication) this.getApplication();
		// The manager lives on the application so later screens reuse it; it is built and
		// initialised only on first use.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new MyApplication.MyGeneralListener());
		}
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// On a nonzero error code a toast shows the number and start_name stays empty, so
				// the route screens receive an empty start name.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(TrafficLineActivity.this, str,
							Toast.LENGTH_LONG).show();
					return;
				}
				// District, street and street number are joined without separators to form the
				// start label.
				start_name = res.addressComponents.district
						+ res.addressComponents.street
						+ res.addressComponents.streetNumber;
				startedit.setText("我的位置(" + start_name + ")");

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {

			}
		});
		// GeoPoint takes int coordinates, so the doubles are cast and any fraction is dropped, for
		// example 31.9 becomes 31.
		GeoPoint ptCenter = new GeoPoint((int) start_lat, (int) start_lon);
		mSearch.reverseGeocode(ptCenter);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("交通路线");
		left = (TextView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrafficLineActivity.this.finish();
			}
		});

		startedit = (EditText) findViewById(R.id.sname);
		endedit = (EditText) findViewById(R.id.ename);
		endedit.setText(end_name);

		bus = (RadioButton) findViewById(R.id.bus);
		car = (RadioButton) findViewById(R.id.car);
		walk = (RadioButton) findViewById(R.id.walk);
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buttons are checked in bus, car, walk order and only the first checked one opens
				// a screen; with none checked the click does nothing.
				if (bus.isChecked()) {
					Intent intent = new Intent(TrafficLineActivity.this,
							BaiduBusListActivity.class);
					intent.putExtra("endlat", end_lat);
					intent.putExtra("endlon", end_lon);
					intent.putExtra("startlat", start_lat);
					intent.putExtra("startlon", start_lon);
					intent.putExtra("endname", end_name);
					intent.putExtra("startname", start_name);
					startActivity(intent);
				} else if (car.isChecked()) {
					Intent intent = new Intent(TrafficLineActivity.this,
							BaiduCarActivity.class);
					// The car and walk screens read goType (1 for car, 2 for walk), index 0 and
					// latStart-style keys, unlike the bus screen's startlat keys.
					intent.putExtra("goType", 1);
					intent.putExtra("index", 0);
					intent.putExtra("latStart", start_lat);
					intent.putExtra("lonStart", start_lon);
					intent.putExtra("latEnd", end_lat);
					intent.putExtra("lonEnd", end_lon);
					intent.putExtra("endname", end_name);
					intent.putExtra("startname", start_name);
					startActivity(intent);
				} else if (walk.isChecked()) {
					Intent intent = new Intent(TrafficLineActivity.this,
							BaiduWalkActivity.class);
					intent.putExtra("goType", 2);
					intent.putExtra("index", 0);
					intent.putExtra("latStart", start_lat);
					intent.putExtra("lonStart", start_lon);
					intent.putExtra("latEnd", end_lat);
					intent.putExtra("lonEnd", end_lon);
					intent.putExtra("endname", end_name);
					intent.putExtra("startname", start_name);
					startActivity(intent);
				}
			}
		});
	}

}
