/*
 * Shows the walking routes between two points as a tappable list, then opens a detail screen for
 * the chosen route. Start and end coordinates and names come from the launching intent. A walking
 * search runs, and its asynchronous callback fills two lists in step: a summary map per plan for
 * the adapter, and a BusDes holding that plan's step entries. A tapped position indexes both
 * lists, so they must grow together. onCreate needs initView before luxian, because the callback
 * writes to the adapter; onDestroy ends the search.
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

/**
 * 功能描述	步行路线列表页面
 */
public class BaiduwalkListAcitvity extends BaseActivity {

	/**
	 * Summary rows for the adapter, one per plan, keyed "content" (label), "long" (distance as an
	 * Integer) and "time" (duration and distance text).
	 */
	private List<Map<String, Object>> data =new ArrayList<Map<String,Object>>();
	private AbusListAdapter adapter;
	private ListView bus_list;
	private TextView left ;
	private TextView title ;
	private BMapManager mapManager;
	private double start_lat =0;
	private double start_lon=0;
	private double end_lat=0;
	private double end_lon =0;
	String end_name="";
	private MKSearch mMKSearch;
	private MySearchListener mySearch;
	private MyApplication app = null;  
	/**
	 * One BusDes per plan, in the same order as data, so list position i picks the plan summarised
	 * in row i.
	 */
	private List<BusDes> busdesList = new ArrayList<BusDes>();
	/**
	 * Bundle key for the BusDes handed to the next screen on tap.
	 */
	public static final String SER_KEY = "com.velnelia.wmsp.android.util.ser";
	public String start_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_list);
		Intent intent = getIntent();
		app = (MyApplication)getApplication();
		start_lat = intent.getDoubleExtra("startlat", 0);
		start_lon = intent.getDoubleExtra("startlon", 0);
		end_lat = intent.getDoubleExtra("endlat", 0);
		end_lon = intent.getDoubleExtra("endlon", 0);
		end_name= intent.getStringExtra("endname");
		start_name= intent.getStringExtra("startname");
		// Order matters: initView creates the adapter that the search callback later fills.
		initView();
		luxian();
	}
	/**
	  * 功能描述	步行路线
	  */
	private void luxian() {

		mapManager = new BMapManager(this.getApplication());
		// Only walking results are handled; every other callback is left empty.
		mySearch=new MySearchListener(){

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				
			}

			@Override
        	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
        		// Error code 4 ends the callback silently; any other nonzero code or a null result
        		// shows a "not found" toast instead.
        		if (error == 4) {
        			return;
        		}
        		if (error != 0 ||res == null) {
        			commonUtil.shortToast("抱歉，未找到步行路线");
        			return;
        		}
        		int num = res.getNumPlan();
        		for(int i=0;i<res.getNumPlan();i++){
        			Map<String,Object> map=new HashMap<String, Object>();
        			MKRoutePlan rp=res.getPlan(i);
        			// A single plan gets an unnumbered label; with several, labels are numbered
        			// from 1.
        			if(num ==1){
        				map.put("content", "步行方案");
        			}else{
        				map.put("content", "步行方案"+(i+1));
        			}
        			map.put("long", rp.getDistance());
					// Time is read as seconds and truncated to whole minutes, e.g. 4500 gives 75
					// minutes, so hourTime 1 and minTime 15 give "1小时15分钟". A whole hour drops the
					// minutes, and under an hour drops the hours.
					int alltime=rp.getTime()/60;
					int hourTime=alltime/60;
					int minTime=alltime%60;
					String time="";
					if(hourTime==0){
						time=minTime+"分钟";
					}else{
						if(minTime==0){
							time=hourTime+"小时";
						}else{
							time=hourTime+"小时"+minTime+"分钟";
						}
					}
					// Metres to kilometres at two decimals, e.g. 1234 becomes "1.23", giving
					// "全程约1小时15分钟/1.23公里".
					float a=((Integer)map.get("long")).floatValue()/1000;
					DecimalFormat myformat = new DecimalFormat("0.00");
					String b=myformat.format(a);
					String timeInfo ="全程约" +time+"/"+b+"公里";
        			map.put("time", timeInfo);
        			BusDes bd=new BusDes();
        			bd.bus_content=timeInfo;
        			bd.bus_end=end_name;
        			bd.bus_start="我的位置（"+start_name+"）";
        			
        			// The step list is framed by a start entry, then one entry per step of every
        			// route in order, then an end entry, each told apart by line_type.
        			BusLine bsls = new BusLine();
        			bsls.line_type=5;
        			bsls.des_info="我的位置（"+start_name+"）";
        			bd.bs.add(bsls);
        			
        			int numline =rp.getNumRoutes();
        			for(int j =0;j<numline;j++){
        				MKRoute mki=rp.getRoute(j);
        				for(int is=0;is<mki.getNumSteps();is++){
        					MKStep step =mki.getStep(is);
        					BusLine bl = new BusLine();
        					bl.line_type=2;
        					bl.des_info=step.getContent();
        					bd.bs.add(bl);
        				}  
        			}
        			BusLine bsle = new BusLine();
        			bsle.line_type=6;
        			bsle.des_info=end_name;
        			bd.bs.add(bsle);
        			data.add(map);
        			busdesList.add(bd);
        			
        		}
        		// The adapter gets the full list once, after all plans are added.
        		adapter.loadItems(data);
    		}

			
			
		};
		mMKSearch = new MKSearch();
		mMKSearch.init(mapManager, mySearch);
		MKPlanNode startPlanNode = new MKPlanNode();
		GeoPoint point=new GeoPoint((int)start_lat, (int)start_lon);
		startPlanNode.pt=point;
		MKPlanNode endPlanNode = new MKPlanNode();
		GeoPoint pointEnd=new GeoPoint((int)end_lat, (int)end_lon);
		endPlanNode.pt=pointEnd;
		// Both ends are searched within the same city, app.cityname; results arrive in
		// onGetWalkingRouteResult.
		mMKSearch.walkingSearch(app.cityname, startPlanNode, app.cityname, endPlanNode);
	
	}
	/**
	 * 功能描述	初始化
	 */
	private void initView() {
		left =(TextView)findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		} );
		title=(TextView)findViewById(R.id.title);
		title.setText("步行路线");
		bus_list=(ListView)findViewById(R.id.listview);
		adapter = new AbusListAdapter(getBaseContext());
		bus_list.setAdapter(adapter);
		bus_list.setFooterDividersEnabled(true);
		bus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent =new Intent(BaiduwalkListAcitvity.this,BaiduWalkActivity.class);
				Bundle mBundle = new Bundle();  
				// arg2 is the tapped position. It selects the BusDes and is also sent as "index";
				// goType 2 is the value BusLineInfoActivity uses for walking.
				mBundle.putSerializable(SER_KEY, busdesList.get(arg2));   
				intent.putExtra("goType", 2);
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
