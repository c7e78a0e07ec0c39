/*
 * Shows one route's details from a serialized BusDes: a start, arrow and end header, the summary
 * text, and the step list given to an adapter. goType picks the title and which map screen the
 * "地图" button would open. That button is built and then hidden. initView needs bus to be read from
 * the intent first.
 */
package com.velnelia.android.nctv.green.activity.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.map.mapdao.BusDes;
import com.velnelia.android.nctv.green.adapter.AbusInfoAdapter;

/**
 * 功能描述	路线详情页面
 */
public class BusLineInfoActivity extends BaseActivity {

	private AbusInfoAdapter adapter;
	private ListView listV ;
	TextView sText ,eText,infoText;
	private TextView left ;
	private TextView title ;
	private TextView right;
	BusDes bus;
	private Html.ImageGetter imageGetter;
	private double start_lat =0;
	private double start_lon=0;
	private double end_lat=0;
	private double end_lon=0;
	private int index = 0 ;
	/**
	 * 0, 1 and 2 select bus, driving and walking; any other value leaves the title unchanged and
	 * makes the map button do nothing.
	 */
	private int gotype=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_info);
		Intent intent = getIntent();
		gotype = intent.getIntExtra("goType", 0);
		// Plan position, passed on unchanged to whichever map screen is opened.
		index = intent.getIntExtra("index", 0);
		start_lat = intent.getDoubleExtra("startlat", 0);
		start_lon = intent.getDoubleExtra("startlon", 0);
		end_lat = intent.getDoubleExtra("endlat", 0);
		end_lon = intent.getDoubleExtra("endlon", 0);
		// initView dereferences bus, so this extra must be present.
		bus=(BusDes)intent.getSerializableExtra(BaiduBusListActivity.SER_KEY);
	
		initView();
	
	}
	/**
	 * Wraps an HTML fragment in an HTML 4.01 document header with a UTF-8 content-type meta tag.
	 */
	public static String wrapHeader(String body) {  
        return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title></head><body>" + body + "</body>";  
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
		right = (TextView)findViewById(R.id.right);
		Drawable drawable= getBaseContext().getResources().getDrawable(R.drawable.mapid);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		right.setCompoundDrawables(drawable,null,null, null);
		right.setText("地图");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every branch sends the same index and coordinates; only the target activity
				// differs.
				if(gotype==0){
					Intent intent =new Intent(BusLineInfoActivity.this , BaiduBusActivity.class);
					intent.putExtra("index", index);	
					intent.putExtra("latStart", start_lat);
					intent.putExtra("lonStart", start_lon);
					intent.putExtra("latEnd", end_lat);
					intent.putExtra("lonEnd", end_lon);
					startActivity(intent);
				}else if(gotype==1){
					Intent intent =new Intent(BusLineInfoActivity.this , BaiduCarActivity.class);
					intent.putExtra("index", index);	
					intent.putExtra("latStart", start_lat);
					intent.putExtra("lonStart", start_lon);
					intent.putExtra("latEnd", end_lat);
					intent.putExtra("lonEnd", end_lon);
					startActivity(intent);
					
				}else if(gotype==2){
					Intent intent =new Intent(BusLineInfoActivity.this , BaiduWalkActivity.class);
					intent.putExtra("index", index);	
					intent.putExtra("latStart", start_lat);
					intent.putExtra("lonStart", start_lon);
					intent.putExtra("latEnd", end_lat);
					intent.putExtra("lonEnd", end_lon);
					startActivity(intent);
				}
			
			}
		});
		// GONE hides the button and frees its space, so its listener cannot fire unless the view
		// is shown again.
		right.setVisibility(View.GONE);
		sText=(TextView)findViewById(R.id.start);
		infoText=(TextView)findViewById(R.id.busdes);
		listV=(ListView)findViewById(R.id.listview);
		adapter = new AbusInfoAdapter(this);
		listV.setAdapter(adapter);
		// the img src carries a drawable resource id
		imageGetter = new Html.ImageGetter(){  
	        @Override  
	        public Drawable getDrawable(String source) {  
	        // parseInt throws for any src that is not a decimal integer; the only img built here
	        // carries R.drawable.luxian_jiantou1. Intrinsic bounds make Html draw it at its
	        // natural size.
	        int rId = Integer.parseInt(source);  
	        Drawable d = getResources().getDrawable(rId);  
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
	        return d;  
	       }  
	    };  
		String sString="";
		// Produces the start name, the arrow image and the end name on one line, spaced by two
		// blanks on each side of the arrow.
		sString= bus.bus_start+"  <img src=\""+ R.drawable.luxian_jiantou1+"\">"+"  "+bus.bus_end;
		sText.setText(Html.fromHtml(sString,imageGetter,null)); 
		infoText.setText(bus.bus_content);
		title=(TextView)findViewById(R.id.title);
		if(gotype==0){
			title.setText("公交详情");
		}else if(gotype==1){
			title.setText("驾车详情");
		}else if(gotype==2){
			title.setText("步行详情");
		}
	
		// Entries arrive already in display order: start marker, route steps, end marker.
		adapter.loadItems(bus.bs);
		
	}


}
