/*
 * Draws one transit plan on a map. onCreate reads the plan index and the start and end points from
 * the Intent, makes sure the shared map manager exists, inflates the map and centres it on the
 * start point. It then runs a transit search in the application's city, and the listener draws
 * each route of plan index as an overlay. The detail button passes the serialized BusDes back to
 * BusLineInfoActivity with the same index and points. The lifecycle callbacks at the end forward
 * to the map and the search.
 */
package com.velnelia.android.nctv.green.activity.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.MyApplication;
import com.velnelia.android.nctv.green.activity.map.mapdao.BusDes;

/**
 * 公交方案地图：重新做一次公交搜索，画出第 index 个方案；“详情”回到该方案的路线详情。
 */
public class BaiduBusActivity extends BaseActivity {

	/**
	 * Both are created in onCreate and released in onDestroy.
	 */
	MapView mMapView = null;
	MKSearch mSearch = null;

	private MyApplication app = null;
	/**
	 * Which plan of the search result to draw. It is 0 when the extra is missing.
	 */
	private int index = 0;
	private BusDes bus;

	private TextView left;
	private TextView right;
	private TextView title;

	private double latStart;
	private double lonStart;
	private double latEnd;
	private double lonEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		// Coordinates arrive as doubles already in microdegrees and are only cast to int below. A
		// missing extra becomes 0.
		latStart = intent.getDoubleExtra("latStart", 0);
		lonStart = intent.getDoubleExtra("lonStart", 0);
		latEnd = intent.getDoubleExtra("latEnd", 0);
		lonEnd = intent.getDoubleExtra("lonEnd", 0);
		// Absent when opened from BusLineInfoActivity's map button.
		bus = (BusDes) intent.getSerializableExtra(BaiduBusListActivity.SER_KEY);

		app = (MyApplication) this.getApplication();
		// The first map screen opened creates and initializes the shared manager in MyApplication,
		// and later screens reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new MyApplication.MyGeneralListener());
		}

		setContentView(R.layout.baidu_car);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(16.0f);
		mMapView.setBuiltInZoomControls(true);
		// 起点，单位是微度 (度 * 1E6)
		GeoPoint temp = new GeoPoint((int) latStart, (int) lonStart);
		mMapView.getController().animateTo(temp);
		mMapView.getController().setCenter(temp);

		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			// Same plans, in the same order, as BaiduBusListActivity's search, so index picks
			// the plan tapped there.
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				// 错误号可参考MKEvent中的定义
				if (error != 4) {
					if (error == 0 && res != null && res.getNumPlan() > 0) {
						// Falls back to the first plan when the search returns no more plans than
						// index. For example, index 3 with 2 plans draws plan 0.
						MKTransitRoutePlan plan = res.getPlan(index < res.getNumPlan() ? index : 0);
						// 清除其他图层
						mMapView.getOverlays().clear();
						// A plan can have several routes, and each one gets its own RouteOverlay.
						for (int k = 0; k < plan.getNumRoute(); k++) {
							RouteOverlay routeOverlay = new RouteOverlay(BaiduBusActivity.this, mMapView);
							routeOverlay.setData(plan.getRoute(k));
							mMapView.getOverlays().add(routeOverlay);
						}
						try {
							// refresh redraws the map with the new overlays. Any exception it
							// throws is reported as a network error toast.
							mMapView.refresh();
						} catch (Exception e) {
							commonUtil.shortToast("网络异常");
						}
					} else {
						// Reached on a non-zero error code, a null result or zero plans.
						commonUtil.shortToast("抱歉，未找到公交路线或是距离太近");
					}
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
			}
		});
		MKPlanNode start = new MKPlanNode();
		// The search endpoints are built the same way as the centre, by truncating the doubles to
		// int.
		start.pt = new GeoPoint((int) latStart, (int) lonStart);
		MKPlanNode end = new MKPlanNode();
		end.pt = new GeoPoint((int) latEnd, (int) lonEnd);
		mSearch.setTransitPolicy(4);
		mSearch.transitSearch(app.cityname, start, end);
		this.initView();
	}

	private void initView() {
		left = (TextView) this.findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		right = (TextView) this.findViewById(R.id.right);
		Drawable drawable1 = getBaseContext().getResources().getDrawable(R.drawable.muluid);
		// setCompoundDrawables draws nothing unless the drawable's bounds are set first.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		right.setCompoundDrawables(drawable1, null, null, null);
		right.setText("详情");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// bus is null when no BusDes extra was passed. The button then shows a toast
				// instead of opening the detail screen.
				if (bus == null) {
					commonUtil.shortToast("暂无路线详情");
					return;
				}
				Intent intent = new Intent(BaiduBusActivity.this, BusLineInfoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(BaiduBusListActivity.SER_KEY, bus);
				// The keys here are startlat, startlon, endlat and endlon, not the latStart-style
				// names this screen reads.
				intent.putExtra("goType", 0);
				intent.putExtra("index", index);
				intent.putExtra("startlat", latStart);
				intent.putExtra("startlon", lonStart);
				intent.putExtra("endlat", latEnd);
				intent.putExtra("endlon", lonEnd);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		right.setVisibility(View.VISIBLE);
		title = (TextView) this.findViewById(R.id.title);
		title.setText("公交方案");
	}

	@Override
	protected void onPause() {
		// Forwarded so that the MapView follows the activity's pause and resume.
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
		mMapView.destroy();
		mSearch.destory();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Map state is saved and restored together with the activity's bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
