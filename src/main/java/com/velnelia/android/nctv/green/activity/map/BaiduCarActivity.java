/*
 * Shows a driving route between two points on a Baidu MapView and offers a detail screen listing
 * its steps. onCreate makes sure the application-wide BMapManager exists, centres the map on a
 * fixed point, then starts an asynchronous driving search. The driving callback builds one row map
 * and one BusDes per returned plan, draws route number index of the first plan as an overlay, and
 * recentres on the start. The 详情 button passes the first BusDes to BusLineInfoActivity. The
 * MapView receives the activity's pause, resume, destroy and state-saving calls.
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
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.MyApplication;
import com.velnelia.android.nctv.green.activity.map.mapdao.BusDes;
import com.velnelia.android.nctv.green.activity.map.mapdao.BusLine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduCarActivity extends BaseActivity {

	/**
	 * Both are assigned in onCreate and dereferenced by the lifecycle overrides and onDestroy.
	 */
	MapView mMapView = null;
	MKSearch mSearch = null;

	RouteOverlay routeOverlay = null;
	/**
	 * Set to the same route of the first plan that is given to the overlay.
	 */
	MKRoute route = null;

	private MyApplication app = null;
	private List<BusDes> busdesList = new ArrayList<BusDes>();
	/**
	 * Selects which route of the first plan is drawn, and is forwarded to the detail screen; it
	 * defaults to 0.
	 */
	private int index = 0;

	String end_name = "";
	String start_name = "";
	public static final String SER_KEY = "com.velnelia.wmsp.android.util.ser";

	BusDes bus;

	private TextView left;
	private TextView right;
	private TextView title;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	private double latStart;
	private double lonStart;
	private double latEnd;
	private double lonEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// These keys differ from the lowercase ones read by the list screen; a missing name reads
		// as null.
		index = intent.getIntExtra("index", 0);
		latStart = intent.getDoubleExtra("latStart", 0);
		lonStart = intent.getDoubleExtra("lonStart", 0);
		latEnd = intent.getDoubleExtra("latEnd", 0);
		lonEnd = intent.getDoubleExtra("lonEnd", 0);
		end_name = intent.getStringExtra("endname");
		start_name = intent.getStringExtra("startname");

		app = (MyApplication) this.getApplication();

		
		// The manager is created and initialized once and kept on the application object for
		// reuse. It is set up before setContentView, so it exists when the layout's MapView is
		// created.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new MyApplication.MyGeneralListener());
		}

		
		setContentView(R.layout.baidu_car);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(16.0f);

		// 设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);

		// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		GeoPoint temp = new GeoPoint(32049999, 118783330);

		// 设置地图中心点
		mMapView.getController().animateTo(temp);

		// animateTo starts a move and setCenter places the view at once on this fixed point, which
		// is shown until a route result recentres the map.
		mMapView.getController().setCenter(temp);

		mSearch = new MKSearch();
		// Only the driving callback has a body; every other result type is ignored.
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			public void onGetAddrResult(MKAddrInfo res, int error) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int error) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// 错误号可参考MKEvent中的定义
				if (error != 4) {
					// As in the transit list, code 4 is dropped silently, code 0 with a result
					// builds plans, and any other code shows the not-found toast.
					if (error == 0 && res != null) {
						Map<String, Object> map;
						int numPlan = res.getNumPlan();
						for (int i = 0; i < res.getNumPlan(); i++) {
							map = new HashMap<String, Object>();
							MKRoutePlan routePlan = res.getPlan(i);
							// A single plan is labelled with no number; with several plans the
							// labels are numbered from 1.
							if (numPlan == 1)
								map.put("content", "线路方案");
							else
								map.put("content", "线路方案" + (i + 1));
							map.put("long", routePlan.getDistance());
							// Same truncating split as the transit list: 7200 s gives 120 min,
							// then hour 2 and min 0, so "2小时".
							int time = routePlan.getTime() / 60;
							int hour = time / 60;
							int min = time % 60;
							String alltime = "";
							if (hour == 0)
								alltime = min + "分钟";
							else if (min == 0)
								alltime = hour + "小时";
							else
								alltime = hour + "小时" + min + "分钟";
							float zhi = (Integer) map.get("long") / 1000f;
							DecimalFormat myformat = new DecimalFormat("0.00");
							String meter = myformat.format(zhi);
							String time_long = "全程约" + alltime + "/" + meter
									+ "公里";
							map.put("time", time_long);

							BusDes bd = new BusDes();
							bd.bus_content = time_long;

							bd.bus_end = end_name;
							bd.bus_start = "我的位置（" + start_name + "）";
							// Steps are a type 5 start marker, then one type 1 entry per MKStep
							// across all routes of the plan in order, then a type 6 end marker.
							BusLine bsls = new BusLine();
							bsls.line_type = 5;
							bsls.des_info = "我的位置（" + start_name + "）";
							bd.bs.add(bsls);
							int numline = routePlan.getNumRoutes();
							for (int j = 0; j < numline; j++) {
								MKRoute curroute = routePlan.getRoute(j);
								for (int k = 0; k < curroute.getNumSteps(); k++) {
									MKStep curstep = curroute.getStep(k);
									BusLine bl = new BusLine();
									bl.line_type = 1;
									bl.des_info = curstep.getContent();
									bd.bs.add(bl);
								}
							}
							BusLine bsle = new BusLine();
							bsle.line_type = 6;
							bsle.des_info = end_name;
							bd.bs.add(bsle);
							data.add(map);
							busdesList.add(bd);

						}
						// Only the first plan is drawn, whatever the plan count. Clearing the
						// overlays first leaves this route as the map's only layer.
						routeOverlay = new RouteOverlay(BaiduCarActivity.this,
								mMapView);
						routeOverlay.setData(res.getPlan(0).getRoute(index));
						// 清除其他图层
						mMapView.getOverlays().clear();
						// 添加路线图层
						mMapView.getOverlays().add(routeOverlay);
						mMapView.getController().animateTo(res.getStart().pt);
						mMapView.getController().setCenter(res.getStart().pt);
						route = res.getPlan(0).getRoute(index);
						// Any exception from refresh is reported as a network error instead of
						// propagating out of the callback.
						try {
							mMapView.refresh();
						} catch (Exception e) {
							commonUtil.shortToast("网络异常");
						}
					} else {
						commonUtil.shortToast("抱歉，未找到乘车路线");
					}
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}
		});
		MKPlanNode start = new MKPlanNode();
		// The int casts drop the fractional part of each coordinate.
		start.pt = new GeoPoint((int) latStart, (int) lonStart);
		MKPlanNode end = new MKPlanNode();
		end.pt = new GeoPoint((int) latEnd, (int) lonEnd);
		// Policy 0 is requested, and app.cityname is used as the city of both start and end.
		mSearch.setDrivingPolicy(0);
		mSearch.drivingSearch(app.cityname, start, app.cityname, end);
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

		// setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
		// width and height first.
		Drawable drawable1 = getBaseContext().getResources().getDrawable(
				R.drawable.muluid);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		right.setCompoundDrawables(drawable1, null, null, null);
		right.setText("详情");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 路线尚未返回时没有可显示的详情
				if (busdesList.isEmpty()) {
					return;
				}
				Intent intent = new Intent(BaiduCarActivity.this,
						BusLineInfoActivity.class);
				Bundle mBundle = new Bundle();
				// busdesList stays empty until the driving callback has run. Only the first plan
				// is passed to the detail screen.
				mBundle.putSerializable(SER_KEY, busdesList.get(0));
				// goType 1 and the route index go with coordinates renamed startlat, startlon,
				// endlat and endlon.
				intent.putExtra("goType", 1);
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
		title.setText("驾车方案");

	}

	@Override
	protected void onPause() {
		// The MapView is paused and resumed together with the activity.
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
		// The map and the search are both released before the superclass teardown.
		mMapView.destroy();

		mSearch.destory();

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView's own state is saved into and restored from the activity's bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
