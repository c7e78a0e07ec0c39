/*
 * Shows a list of public-transit plans between two points passed in the launching Intent, and
 * opens a detail screen for the plan the user taps. onCreate reads the start and end coordinates
 * and names, builds the list view, then starts an asynchronous transit search. The transit
 * callback turns each returned plan into two entries appended side by side: a Map row for the
 * adapter and a BusDes holding an ordered list of BusLine steps. Because both lists grow in the
 * same order, a tapped row's position selects its BusDes; until the callback runs, both lists are
 * empty.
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
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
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
import com.velnelia.android.nctv.green.activity.map.mapdao.BusLine;
import com.velnelia.android.nctv.green.adapter.AbusListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交路线。
 */
public class BaiduBusListActivity extends BaseActivity {

	/**
	 * Created in luxian and handed to MKSearch.init together with the listener.
	 */
	private BMapManager mapManager = null;
	private AbusListAdapter adapter;
	private ListView bus_list;
	private MKSearch mMKSearch;

	private MySearchListener mySearch;
	/**
	 * Bundle key under which the tapped plan's BusDes is serialized for BaiduBusActivity;
	 * BaiduCarActivity declares the same string.
	 */
	public static final String SER_KEY = "com.velnelia.wmsp.android.util.ser";
	private TextView left;
	private TextView title;
	/**
	 * One row per plan with keys "content", "long" and "time"; the whole list is passed to
	 * adapter.loadItems.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Coordinates default to 0 when an extra is missing, and are forwarded to the detail screen
	 * under different key names.
	 */
	private double start_lat = 0;
	private double start_lon = 0;
	private double end_lat = 0;
	private double end_lon = 0;
	String end_name = "";
	public String start_name;
	/**
	 * Index-aligned with data, so adapter position i picks the BusDes built from plan i.
	 */
	private List<BusDes> busdesList = new ArrayList<BusDes>();

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.bus_list);
		Intent intent = getIntent();
		// A missing coordinate reads as 0; a missing name reads as null and would appear as "null"
		// in the concatenated step text.
		start_lat = intent.getDoubleExtra("startlat", 0);
		start_lon = intent.getDoubleExtra("startlon", 0);
		end_lat = intent.getDoubleExtra("endlat", 0);
		end_lon = intent.getDoubleExtra("endlon", 0);
		end_name = intent.getStringExtra("endname");
		start_name = intent.getStringExtra("startname");

		app = (MyApplication) this.getApplication();

		// initView runs first so the adapter exists before the search callback calls loadItems on
		// it.
		this.initView();

		this.luxian();
	}

	private void luxian() {
		mapManager = new BMapManager(getApplication());
		// Only onGetTransitRouteResult has a body; every other search result type is ignored.
		mySearch = new MySearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {
				// 错误号可参考MKEvent中的定义
				if (iError != 4) {
					// Error code 4 is dropped with no message; code 0 with a non-null result
					// builds rows; any other code shows the not-found toast.
					if (iError == 0 && result != null) {

						Map<String, Object> map;
						for (int i = 0; i < result.getNumPlan(); i++) {
							map = new HashMap<String, Object>();
							MKTransitRoutePlan transitRoutePlan = result.getPlan(i);
							String bus_content = transitRoutePlan.getContent();
							// Each "_" in the plan summary becomes 转 so the joined segments read
							// as transfers.
							bus_content = bus_content.replace("_", "转");
							map.put("content", bus_content);
							map.put("long", transitRoutePlan.getDistance());
							// Seconds are truncated to whole minutes and then split. For example,
							// 5430 s gives 90 min, then hour 1 and min 30, so "1小时30分钟"; 3600 s
							// gives "1小时"; anything under 60 s gives "0分钟".
							int time = transitRoutePlan.getTime() / 60;
							int hour = time / 60;
							int min = time % 60;
							String alltime = "";
							if (hour == 0) {
								alltime = min + "分钟";
							} else if (min == 0) {
								alltime = hour + "小时";
							} else {
								alltime = hour + "小时" + min + "分钟";
							}
							// The unboxing cast relies on getDistance() having stored an Integer.
							// "0.00" keeps two decimals and a leading zero: 12340 m gives
							// "12.34", and 800 m gives "0.80".
							float zhi = (Integer) map.get("long") / 1000f;
							DecimalFormat myformat = new DecimalFormat("0.00");
							String meter = myformat.format(zhi);
							// The same text fills the row's "time" and the BusDes summary.
							String time_long = "全程约" + alltime + "/" + meter
									+ "公里";
							map.put("time", time_long);

							BusDes bd = new BusDes();
							bd.bus_content = time_long;

							bd.bus_end = end_name;
							bd.bus_start = "我的位置（" + start_name + "）";

							// Steps always open with a type 5 start marker and close with a type 6
							// end marker; rides use type 0 and walks type 2.
							BusLine bsls = new BusLine();
							bsls.line_type = 5;
							bsls.des_info = "我的位置（" + start_name + "）";
							bd.bs.add(bsls);

							int numline = transitRoutePlan.getNumLines();
							for (int j = 0; j < numline; j++) {
								MKLine mkLine = transitRoutePlan.getLine(j);
								MKPoiInfo mkOnPoiInfo = mkLine.getGetOnStop();
								MKPoiInfo mkOffPoiInfo = mkLine.getGetOffStop();
								int numroute = transitRoutePlan.getNumRoute();
								for (int k = 0; k < numroute; k++) {
									if ((transitRoutePlan.getRoute(k).getIndex() + 1) == j) {
										BusLine bl = new BusLine();
										bl.line_type = 2;
										bl.des_info = "步行至" + mkOnPoiInfo.name;
										bd.bs.add(bl);
									}
								}
								BusLine bl = new BusLine();
								bl.line_type = 0;
								bl.des_info = "乘坐" + mkLine.getTitle() + "，在"
										+ mkOffPoiInfo.name + "下车";
								bd.bs.add(bl);
							}
							int numroute = transitRoutePlan.getNumRoute();
							// Each route whose index+1 reaches or passes the line count adds its
							// own final walk to end_name, so several such routes add several walk
							// steps.
							for (int k = 0; k < numroute; k++) {
								if ((transitRoutePlan.getRoute(k).getIndex() + 1) >= transitRoutePlan
										.getNumLines()) {
									BusLine bl = new BusLine();
									bl.line_type = 2;
									bl.des_info = "步行至" + end_name;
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
						// Called once after all plans are built, with the whole accumulated list.
						adapter.loadItems(data);
					} else {
						commonUtil.shortToast("抱歉，未找到公交路线或是距离太近");
					}
				}
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

			}
		};
		mMKSearch = new MKSearch();
		mMKSearch.init(mapManager, mySearch);
		MKPlanNode startPlanNode = new MKPlanNode();
		// The double coordinates are cast to int, which drops any fractional part.
		startPlanNode.pt = new GeoPoint((int) start_lat, (int) start_lon);
		MKPlanNode endPlanNode = new MKPlanNode();
		endPlanNode.pt = new GeoPoint((int) end_lat, (int) end_lon);
		mMKSearch.setTransitPolicy(4);
		// Scoped to app.cityname; results arrive later through mySearch.
		mMKSearch.transitSearch(app.cityname, startPlanNode, endPlanNode);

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
		title = (TextView) this.findViewById(R.id.title);
		title.setText("公交路线");

		bus_list = (ListView) findViewById(R.id.listview);
		adapter = new AbusListAdapter(getBaseContext());
		bus_list.setAdapter(adapter);
		bus_list.setFooterDividersEnabled(true);
		bus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(BaiduBusListActivity.this,
						BaiduBusActivity.class);
				Bundle mBundle = new Bundle();
				// arg2 indexes busdesList directly, which relies on the list matching data row for
				// row.
				mBundle.putSerializable(SER_KEY, busdesList.get(arg2));
				// goType 0 and the plan index go with the coordinates, renamed latStart, lonStart,
				// latEnd and lonEnd.
				intent.putExtra("goType", 0);
				intent.putExtra("index", arg2);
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
