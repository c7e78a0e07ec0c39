/*
 * Lists the driving routes between two points passed in by the caller, and opens the chosen route
 * in a detail screen. onCreate reads the start and end coordinates and names from the intent,
 * builds the views and the adapter in initView, then calls luxian, which starts a driving search.
 * The search callback turns each returned plan into a row map for the adapter and a BusDes for
 * navigation. It appends both in the same order, so list position i selects busdesList entry i.
 * initView has to run before luxian because the callback hands its rows to the adapter that
 * initView creates.
 */
package com.velnelia.android.nctv.green.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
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
import com.velnelia.android.nctv.green.adapter.AbusListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduCarListActivity extends BaseActivity{
	/**
	 * Bundle key under which the selected BusDes is sent to the next screen; the walking screen
	 * defines the same string.
	 */
	public static final String SER_KEY="com.velnelia.wmsp.android.util.ser";
	private TextView left, title;
	private ListView bus_list;
	private AbusListAdapter adapter;
	/**
	 * Row maps for the adapter, kept index-aligned with busdesList; both lists grow only in the
	 * driving callback.
	 */
	private List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
	private MyApplication app;
	private BMapManager mapManager;
	private MKSearch mMKSearch;
	/**
	 * Coordinates default to 0 when the intent has no such extra, and are cast to int when the
	 * GeoPoints are built, so any fractional part is dropped.
	 */
	private double start_lat=0;
	private double start_lon=0;
	private double end_lat=0;
	private double end_lon=0;
	String end_name = "";
	String start_name = "";
	private List<BusDes> busdesList=new ArrayList<BusDes>();
	private MySearchListener mySearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.car_list);
		Intent intent=getIntent();
		app=(MyApplication) this.getApplication();
		start_lat=intent.getDoubleExtra("startlat", 0);
		start_lon=intent.getDoubleExtra("startlon", 0);
		end_lat=intent.getDoubleExtra("endlat",  0);
		end_lon=intent.getDoubleExtra("endlon", 0);
		end_name =intent.getStringExtra("endname");
		start_name=intent.getStringExtra("startname");
		initView();
		luxian();

	}
	/**
	 * Creates the map manager and the search, registers a listener that acts only on driving
	 * results, and requests a driving route between the two points with app.cityname as the city
	 * for both ends. The results arrive later through onGetDrivingRouteResult.
	 */
	private  void   luxian(){
		mapManager = new BMapManager(getApplication());
		mySearch = new MySearchListener(){
			

			@Override
			public void onGetWalkingRouteResult(
					MKWalkingRouteResult walkingResult, int type) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int type) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult suggestionResult,
					int type) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult shareUrlResult,
					int type, int error) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult poiResult, int type, int error) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int error) {
				// 错误码 4 时不作处理
				if (error == 4) {
					return;
				}
				// Any other nonzero code, or a missing result, shows a toast and leaves the list
				// empty.
				if (error != 0 || result == null) {
					commonUtil.shortToast("抱歉，未找到驾车路线");
					return;
				}
				int numPlan = result.getNumPlan();
				for (int i = 0; i < numPlan; i++) {
					Map<String,Object> map=new HashMap<String,Object>();
					MKRoutePlan routePlan = result.getPlan(i);
					// A single plan gets an unnumbered label; when there are several, the labels
					// count from 1.
					if (numPlan == 1) {
						map.put("content", "线路方案");
					} else {
						map.put("content", "线路方案" + (i + 1));
					}
					map.put("long", routePlan.getDistance());
					String alltime;
					// The plan time is treated as seconds, divided by 60 into whole minutes, then
					// split into hours and minutes: 5400 gives 90 minutes, shown as 1小时30分钟; 3600
					// gives 1小时; 1500 gives 25分钟.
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
					// "long" holds the boxed int from getDistance(), which this cast unboxes.
					// 12340 gives 12.34, and 800 gives 0.80.
					float meter=(int) map.get("long");
					meter=meter/1000;
					DecimalFormat myformat = new DecimalFormat("0.00");
					String meter0=myformat.format(meter);
					String info="全程约"+alltime+"/"+meter0+"公里";
					map.put("time", info);
					// The BusDes step list starts with a type 5 entry for the start, then has one
					// type 1 entry for each step of every route in the plan, and ends with a type
					// 6 entry for the destination.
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
							bl.line_type=1;
							bl.des_info=step.getContent();
							bd.bs.add(bl);
						}

					}
					BusLine bsle=new BusLine();
					bsle.line_type=6;
					bsle.des_info=end_name;
					bd.bs.add(bsle);
					data.add(map);
					busdesList.add(bd);
				}
				// The adapter receives the whole accumulated list once all plans have been added.
				adapter.loadItems(data);
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult busLineResult,
					int type) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo addrResult, int error) {

			}
			
		};
		mMKSearch= new MKSearch();
		mMKSearch.init(mapManager, mySearch);
		MKPlanNode stNode=new MKPlanNode();
		stNode.pt= new GeoPoint((int)start_lat,(int) start_lon);
		MKPlanNode enNode=new MKPlanNode();
		enNode.pt= new GeoPoint((int)end_lat,(int) end_lon);
		mMKSearch.drivingSearch(app.cityname, stNode, app.cityname, enNode);
	}
	private void initView() {
		left=(TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		title=(TextView) findViewById(R.id.title);
		title.setText("驾车路线");
		bus_list=(ListView) findViewById(R.id.listview);
		adapter=new AbusListAdapter(this.getBaseContext());
		bus_list.setAdapter(adapter);
		bus_list.setFooterDividersEnabled(true);
		// Position indexes busdesList directly, which holds because rows and BusDes entries are
		// appended together.
		bus_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                   long id) {
				// Sends the chosen plan, its index and the original coordinates, with goType 1.
				Intent intent=new Intent(BaiduCarListActivity.this,BaiduCarActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(SER_KEY, busdesList.get(position));
				intent.putExtra("goType", 1);
				intent.putExtra("index", position);
				intent.putExtra("latStart", start_lat);
				intent.putExtra("lonStart", start_lon);
				intent.putExtra("latEnd", end_lat);
				intent.putExtra("lonEnd", end_lon);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		// The search no longer answers a closed screen.
		mMKSearch.destory();
		super.onDestroy();
	}
}
