/*
 * Shows a walking route on a map between two points given in the intent, and offers a details
 * screen for it. onCreate makes sure the shared BMapManager in MyApplication exists, sets up the
 * MapView, and registers a search listener that acts only on walking results. It then starts the
 * walking search and wires up the title bar in initView. The callback builds one BusDes per
 * returned plan in busdesList, draws route number index of the first plan as an overlay, and
 * stores that route in route. The MapView follows the activity's pause, resume, destroy and state
 * callbacks.
 */
package com.velnelia.android.nctv.green.activity.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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

public class BaiduWalkActivity extends BaseActivity{
	public static final String SER_KEY="com.velnelia.wmsp.android.util.ser";
	MapView mMapView = null;
	MKSearch mSearch = null;
	private MyApplication app = null;
	/**
	 * Selects which route of the first plan is drawn; it is 0 when the intent does not carry it.
	 */
	private int index = 0;
	private double latStart,lonStart,latEnd,lonEnd;
	private List<BusDes> busdesList=new ArrayList<BusDes>();
	private TextView left,right,title;
	BusDes bus;
	String end_name = "";
	String start_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_walk);
		Intent intent=getIntent();
		// 获取传过来的参数index
		index = intent.getIntExtra("index", 0);
		latStart = intent.getDoubleExtra("latStart", 0);
		lonStart = intent.getDoubleExtra("lonStart", 0);
		latEnd = intent.getDoubleExtra("latEnd", 0);
		lonEnd = intent.getDoubleExtra("lonEnd", 0);
		end_name =intent.getStringExtra("endname");
		start_name=intent.getStringExtra("startname");
		app = (MyApplication) this.getApplication();
		// The manager is shared through the application object, so it is created and initialised
		// only when no earlier screen has done so.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new MyApplication.MyGeneralListener());
		}

		mMapView = (MapView) findViewById(R.id.mapView);
		// 设置启用内置的缩放控件
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(16);
		mMapView.setBuiltInZoomControls(true);

		// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		GeoPoint temp = new GeoPoint(32049999, 118783330);
		// The map starts on this fixed point and moves to the route start once a result arrives.
		mMapView.getController().animateTo(temp);
		mMapView.getController().setCenter(temp);
		
		 // 初始化路径搜索模块，注册事件监听
	    mSearch = new MKSearch();
        // Only onGetWalkingRouteResult does any work; every other callback is empty.
        mSearch.init(app.mBMapManager, new MKSearchListener() {
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				// Code 4 is ignored without a message. Code 0 with a non-null result is drawn, and
				// any other outcome shows a toast.
				if (error != 4) {
				if (error == 0 && res != null) {
					Log.i("routePlan", "getNumPlan="+res.getNumPlan());
					int numplan = res.getNumPlan();
					for (int i = 0; i < res.getNumPlan(); i++) {
						Map<String,Object> map=new HashMap<String,Object>();
						MKRoutePlan routePlan = res.getPlan(i);
						if (numplan == 1) {
							map.put("content", "步行方案");
						} else {
							map.put("content", "步行方案" + (i + 1));
						}
						map.put("long", routePlan.getDistance());
						String alltime;
						// Same duration split as the driving list: the value is divided by 60 into
						// minutes, so 4200 gives 70 minutes, shown as 1小时10分钟.
						int time = routePlan.getTime() / 60;

						// 小时
						int hours = time / 60;
						// 分钟
						int min = time % 60;

						if (hours == 0) {
							alltime = min + "分钟";
						} else if (min == 0) {
							alltime = hours + "小时";
						} else {
							alltime = hours + "小时" + min + "分钟";
						}
						// The boxed int distance is unboxed, scaled to kilometres and formatted
						// with two decimals, so 2350 becomes 2.35.
						float meter=(int) map.get("long");
						meter=meter/1000;
						DecimalFormat myformat = new DecimalFormat("0.00");
						String meter0=myformat.format(meter);
						String info="全程约"+alltime+"/"+meter0+"公里";
						map.put("time", info);
						// The step list runs from a type 5 entry for the start, through a type 2
						// entry for each walking step, to a type 6 entry for the end.
						BusDes bd=new BusDes();
						bd.bus_content=info;
						bd.bus_end=end_name;
						bd.bus_start="我的位置（"+start_name+"）";
						BusLine bsls=new BusLine();
						bsls.line_type=5;
						bsls.des_info="我的位置（"+start_name+"）";
						bd.bs.add(bsls);
						int numline=routePlan.getNumRoutes();
						for (int j = 0; j < numline; j++) {
							MKRoute route = routePlan.getRoute(j);
							for (int k = 0; k < route.getNumSteps(); k++) {
								MKStep step = route.getStep(k);
								BusLine bl=new BusLine();
								bl.line_type=2;
								bl.des_info=step.getContent();
								bd.bs.add(bl);
							}

						}
						BusLine bsle=new BusLine();
						bsle.line_type=6;
						bsle.des_info=end_name;
						bd.bs.add(bsle);
						// Entries are appended in plan order, so entry 0 belongs to plan 0, the
						// plan that gets drawn.
						busdesList.add(bd);
					}

					// Only plan 0 is drawn, and index picks a route inside it. The overlays are
					// cleared first, so a repeated result replaces the old line instead of
					// stacking on it.
					routeOverlay = new RouteOverlay(BaiduWalkActivity.this, mMapView);
					// 此处仅展示一个方案作为示例
					routeOverlay.setData(res.getPlan(0).getRoute(index));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					// Centres on the start point that the search reports, not on the requested
					// coordinates.
					mMapView.getController().animateTo(res.getStart().pt);
					mMapView.getController().setCenter(res.getStart().pt);
					route = res.getPlan(0).getRoute(index);
					// 执行刷新使生效
					try {
						// A failing refresh is reported as a network problem instead of ending the
						// activity.
						mMapView.refresh();
					} catch (Exception e) {
						commonUtil.shortToast("网络异常");
					}
				} else {
					commonUtil.shortToast("抱歉，未找到步行路线");
				}
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}
			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {
			}
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}
			@Override
	            public void onGetShareUrlResult(MKShareUrlResult result, int type,
	                    int error) {
	        }
		});

		// 设置起点
		MKPlanNode start = new MKPlanNode();
		// Coordinates are cast to int, which drops any fraction. The walking search below passes
		// null as the city for both ends, whereas the driving list passes app.cityname.
		start.pt = new GeoPoint((int) latStart, (int) lonStart);
		// 设置终点
		MKPlanNode end = new MKPlanNode();
		end.pt = new GeoPoint((int) latEnd, (int) lonEnd);

		// Results come back later through the listener above; initView runs right after the
		// request and does not wait for it.
		mSearch.walkingSearch(null, start, null, end);
		initView();
	}

	/**
	 * Both are set only by a successful walking callback and stay null until then.
	 */
	RouteOverlay routeOverlay = null;
	MKRoute route = null;

	private void initView() {
		left=(TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});

		right=(TextView) findViewById(R.id.right);
		Drawable drawable1 = getBaseContext().getResources().getDrawable(R.drawable.muluid);
		// 这一步必须要做,否则不会显示.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		// setCompoundDrawables uses the bounds set just above and places the icon to the left of
		// the text.
		right.setCompoundDrawables(drawable1, null, null, null);
		right.setText("详情");
		right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 路线尚未返回时没有可显示的详情
				if (busdesList.isEmpty()) {
					return;
				}
				// Forwards the first plan's BusDes with goType 2, the route index, and the
				// coordinates under the startlat-style keys, the same keys the driving list screen
				// reads.
				Intent intent=new Intent(BaiduWalkActivity.this,BusLineInfoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(SER_KEY, busdesList.get(0));
				intent.putExtra("goType", 2);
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
		title=(TextView) findViewById(R.id.title);
		title.setText("步行方案");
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
		// The map view and the search are released before the superclass tears down the activity.
		mMapView.destroy();
		mSearch.destory();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView saves and restores its own state in the same bundle as the activity.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		mMapView.onRestoreInstanceState(outState);
	}

}
