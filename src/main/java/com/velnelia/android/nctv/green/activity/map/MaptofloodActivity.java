/*
 * Shows one venue's details fetched from the server and lets the user dial its phone, open its
 * map, view a large picture, or go to route or nearby screens. onCreate starts Baidu location
 * updates (initPoint), binds views and listeners (initView), then posts one HTTP request
 * (requestMarket). The request's result comes back through handler on the main thread and fills
 * the texts, the image and the end coordinates. The location listener and the handler both write
 * fields that the right button's click handler later reads. Two tab pairs set flags: flag picks
 * the route or nearby screen, and flood_flag picks the photo_type sent to ViewLargePicActivity.
 */
package com.velnelia.android.nctv.green.activity.map;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKSearch;
import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.MyApplication;
import com.velnelia.android.nctv.green.activity.ViewLargePicActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.StringUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.AsyncImageLoader.ImageCallback;
import util.async_img.ImageCacher.EnumImageType;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class MaptofloodActivity extends BaseActivity implements OnClickListener{
	private ImageView img;
	private TextView name,nzg,jt,description,address,phone,title,jtContent,zgContent;
	private RelativeLayout relativelayout_address,relativelayout_phone;
	private AsyncImageLoader asyncImageLoader;

	private LinearLayout layout0,layout1;
	private TextView text_left,text_right,left,right;
	/**
	 * These record whether the jt and nzg text blocks are expanded; each click on the block flips
	 * its flag and swaps the ellipsis and arrow state.
	 */
	private boolean jtOpen 		= false;
	private boolean nzgOpen 	= false;

	private ProgressDialog progressDialog;
	/**
	 * False while text_left is selected and true after text_right is tapped. The right button
	 * reads it to choose TrafficLineActivity or NearListActivity.
	 */
	private boolean flag = false;
	/**
	 * These hold the raw coordinate strings from the response and stay empty until the handler
	 * succeeds. The address row checks them before opening the map screen.
	 */
	private String lat = "";
	private String lon = "";
	private double start_lat = 0;//当前位置纬度 ×1E6
	private double start_lon = 0;//当前位置经度 ×1E6
	/**
	 * The destination, scaled by 1E6 like the start values. It stays 0 until the server response
	 * has been parsed.
	 */
	private double end_lat = 0;
	private double end_lon = 0;
	MKSearch mSearch = null;
	public LocationClient mLocationClient = null;
	/**
	 * False selects the first picture (textView1) and sends photo_type "1"; true selects the
	 * second and sends "2".
	 */
	private boolean flood_flag = false;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * onCreate overwrites this with the intent's "type" extra, so the launching intent must carry
	 * that extra because initView calls type.equals on it.
	 */
	String type = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_introduce);

		asyncImageLoader = new AsyncImageLoader(this);
		type = getIntent().getStringExtra("type");
        initPoint();
		initView();
		requestMarket();
	}
	 /**
	  * Each fix overwrites the start point scaled by 1E6; for example, latitude 39.9 becomes
	  * 39900000.0. A null fix is ignored, so the previous value, or 0 before any fix, is kept.
	  */
	 public class MyLocationListener implements BDLocationListener {
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            if (location == null)
	                return ;
	            if (location != null) {
	            	start_lat = location.getLatitude() * 1E6;
	            	start_lon = location.getLongitude() * 1E6;
	            }
	        }
	        @Override
	        public void onReceivePoi(BDLocation poiLocation) {
	        }
	    }
	
	/**
	 * This handler is created on the main thread, so results posted from the HTTP worker are
	 * handled there. Only what == 1 is acted on, and "success" equal to "0" means data is present.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(msg.what == 1){
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("success").equals("0")) {
						JSONObject jsobject = jsonObject.getJSONObject("data");
						// Each optional text field is written only when its key exists, so a
						// missing key leaves the layout's existing text.
						if(jsobject.has("name"))
						name.setText(jsobject.get("name").toString());
						if(jsobject.has("title"))
						description.setText(jsobject.get("title").toString());
						if(jsobject.has("address"))
						address.setText(jsobject.get("address").toString());
						if(jsobject.has("phone"))
						phone.setText(jsobject.get("phone").toString());
						if(jsobject.has("trafficRoute"))
						jtContent.setText(jsobject.get("trafficRoute").toString());
						if(jsobject.has("buildDesc"))
						zgContent.setText(jsobject.get("buildDesc").toString());
						if(jsobject.has("photo")){
							// loadDrawable returns a cached drawable at once, or null and later
							// calls back. Both paths fall back to the zixun placeholder when no
							// image is available.
							Drawable cachedImage = asyncImageLoader.loadDrawable(EnumImageType.ZiXun,jsobject.getString("photo"), new ImageCallback(){
								public void imageLoaded(Drawable imageDrawable,String tag) {
									if(imageDrawable!=null){
										img.setImageDrawable(imageDrawable);
									} else {
										img.setImageResource(R.drawable.zixun);
									}
								}
							});
							// On a cache miss the placeholder shows until the callback replaces
							// it.
							if (cachedImage != null) {
								img.setImageDrawable(cachedImage);
							} else {
								img.setImageResource(R.drawable.zixun);
							}
						}
						// get throws JSONException when a key is absent. A response without "lat"
						// or "lon" therefore keeps the text already set and ends in the
						// system_exception toast below.
						lat = jsobject.get("lat").toString();
						lon = jsobject.get("lon").toString();
						// Both end values are scaled by 1E6, e.g. "116.3" becomes 116300000.0, so
						// they match start_lat and start_lon when passed to the route screens.
						end_lat = Double.valueOf(lat)*1E6;
						end_lon = Double.valueOf(lon)*1E6;
					}

					else{
						commonUtil.shortToast(resources.getString(R.string.no_data));
					}
					
				}	
			} catch (JSONException e) {
			commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
		};

	};
	/**
	 * Posts a form with requestName and a fixed buildCode to ConstantUtil.IP on the thread pool.
	 * The callback forwards the raw response string as a what = 1 message, so parsing and view
	 * updates happen on the main thread.
	 */
	void requestMarket(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getOneBuildingInfo"));
		params.add(new BasicNameValuePair("buildCode", "100000"));
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message message = handler.obtainMessage();
				message.what = 1;
				message.obj = result;
				handler.sendMessage(message);
			}
		}));
	}
	/**
	 * The location options ask for GPS, address info and no cached fix, so the first start value
	 * comes from a fresh location.
	 */
	private void initPoint() {
		// The listener fills start_lat and start_lon asynchronously after start(). The coordinates are
		// in bd09ll.
		mLocationClient = new LocationClient(getApplicationContext());//声明LocationClient类
        mLocationClient.registerLocationListener( myListener );//注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
        option.disableCache(true);//禁止启用缓存定位
        option.setPoiNumber(5);	//最多返回POI个数	
        option.setPoiDistance(1000); //poi查询距离		
        option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        MyApplication app = (MyApplication)this.getApplication();
		// The BMapManager lives on MyApplication and is created only when absent, so every screen
		// that reaches this check shares one instance.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",new MyApplication.MyGeneralListener());
		}
	}
	private ImageView floodView;
	private TextView textView1;
	private TextView textView2;
	private LinearLayout flood_layout;
	private ScrollView scrollView;
	/**
	 * The initial tab state set here matches the textView1 branch of onClick: first picture,
	 * scroll view shown, flood layout hidden.
	 */
	private  void initView(){
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MaptofloodActivity.this.finish();
			}
		});
		// "0" hides the back arrow; INVISIBLE keeps its space, so the title does not shift.
		if(type.equals("0")){
			this.left.setVisibility(View.INVISIBLE);
		}
		else{
			this.left.setVisibility(View.VISIBLE);
		}
		right = (TextView) findViewById(R.id.right);
		Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.gotoid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		this.right.setCompoundDrawables(drawable, null, null, null);
		right.setText("到这去");
		this.right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In the route tab the button waits for a location: start_lat stays 0 until the
				// first fix, and until then only a toast is shown. In the nearby tab the list
				// opens even with zero start values.
				if(!flag){
					if(start_lat==0||start_lat==0||start_lat==0){
						Toast.makeText(getBaseContext(), "正在定位用户位置", Toast.LENGTH_SHORT).show();
					}
					else{
							Intent intent = new Intent(MaptofloodActivity.this, TrafficLineActivity.class);
							intent.putExtra("endname", name.getText().toString());
							intent.putExtra("endlat", end_lat);
							intent.putExtra("endlon", end_lon);
							intent.putExtra("startlat", start_lat);
							intent.putExtra("startlon", start_lon);
							startActivity(intent);
						}
				}
				else{
					Intent intent = new Intent(MaptofloodActivity.this, NearListActivity.class);
					intent.putExtra("endname", name.getText().toString());
					intent.putExtra("endlat", end_lat);
					intent.putExtra("endlon", end_lon);
					intent.putExtra("startlat", start_lat);
					intent.putExtra("startlon", start_lon);
					startActivity(intent);
				}
			}
		});
		this.title = (TextView) findViewById(R.id.title);
		title.setText("农展中心");
		flood_layout = (LinearLayout) findViewById(R.id.linearLayout1);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		floodView = (ImageView) findViewById(R.id.imageView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		flood_flag = false;
		textView1.setEnabled(false);
		textView2.setEnabled(true);
		textView1.setTextColor(Color.parseColor("#55a922"));// 选中时，进行设置
		textView2.setTextColor(Color.BLACK);// 未选中时，进行设置
		floodView.setImageResource(R.drawable.flood1small);
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		scrollView.setVisibility(View.VISIBLE);
		flood_layout.setVisibility(View.GONE);
		floodView.setOnClickListener(this);
		// jt and jtContent both look up R.id.jt_content, and nzg and zgContent both look up
		// R.id.zg_content. The expand and collapse clicks therefore act on the same views the
		// handler fills.
		jt = (TextView) findViewById(R.id.jt_content);
		nzg = (TextView) findViewById(R.id.zg_content);
		text_left = (TextView) findViewById(R.id.text_left);
		text_left.setOnClickListener(this);
		text_right = (TextView) findViewById(R.id.text_right);
		text_right.setOnClickListener(this);

		img = (ImageView) findViewById(R.id.img);
		name = (TextView) findViewById(R.id.start);
		description = (TextView) findViewById(R.id.description);
		address = (TextView) findViewById(R.id.ppname);
		phone = (TextView) findViewById(R.id.phone);
		jtContent = (TextView) findViewById(R.id.jt_content);
		zgContent = (TextView) findViewById(R.id.zg_content);
		relativelayout_address = (RelativeLayout) findViewById(R.id.relativelayout_address);
		relativelayout_address.setOnClickListener(this);
		relativelayout_phone = (RelativeLayout) findViewById(R.id.relativelayout_phone);
		relativelayout_phone.setOnClickListener(this);
		
		// layout1 and flood_layout both look up R.id.linearLayout1, so the tab switches in onClick
		// set the visibility of one view twice.
		layout0 = (LinearLayout) findViewById(R.id.linearLayout0);
		layout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		jt.setOnClickListener(this);
		nzg.setOnClickListener(this);
	}
	/**
	 * Builds a confirm dialog around the phone number currently shown. ACTION_DIAL opens the
	 * dialer with the number filled in rather than placing the call.
	 */
	public void call(){
		final Dialog builder = new Dialog(MaptofloodActivity.this,R.style.dialog);
		builder.setContentView(R.layout.my_dialog);
		TextView title = (TextView) builder.findViewById(R.id.dialog_title);
		TextView content = (TextView) builder.findViewById(R.id.dialog_content);
		title.setText("提醒");
		content.setText("您确认拨打电话?");
		final Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
		Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button stops a quick second tap from starting a second dialer
				// before the dismiss takes effect.
				confirm_btn.setEnabled(false);
				builder.dismiss();//关闭dialog
				Intent phoneIntent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone.getText().toString()) ); 
				startActivity(phoneIntent);
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		// A touch outside the dialog closes it just like cancel does, so no dial intent is sent.
		builder.setCanceledOnTouchOutside(true);
		builder.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.imageView1:	
			// The progress dialog is shown here on the main thread. The new thread starts the
			// picture screen and then dismisses the dialog.
			progressDialog = commonUtil.showProgressDialog("正在加载图片...");
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					Intent intent = new Intent(MaptofloodActivity.this,ViewLargePicActivity.class);
					if(!flood_flag)
						intent.putExtra("photo_type", "1");
					else
						intent.putExtra("photo_type", "2");
					startActivity(intent);
					commonUtil.overProgressDialog(progressDialog);
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
			break;
		case R.id.text_left:
			// The left tab clears flag, restores the route icon and label on the right button, and
			// shows layout0 with the scroll view.
			flag = false;
			Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.gotoid);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			this.right.setCompoundDrawables(drawable, null, null, null);
			right.setText("到这去");
			text_left.setEnabled(false);
			text_right.setEnabled(true);
			text_left.setBackgroundResource(R.drawable.left_white);
			text_left.setTextColor(Color.parseColor("#55a922"));// 选中时，进行设置
			text_right.setTextColor(Color.WHITE);// 未选中时，进行设置
			text_right.setBackgroundResource(R.drawable.right_blue);
			layout1.setVisibility(View.GONE);
			layout0.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			flood_layout.setVisibility(View.GONE);
			break;
		case R.id.text_right:
			// The right tab sets flag, switches the right button to the map icon and its nearby
			// label, and shows the flood layout in place of the scroll view.
			flag = true;
			Drawable drawable1 = getBaseContext().getResources().getDrawable(R.drawable.mapid);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			this.right.setCompoundDrawables(drawable1, null, null, null);
			right.setText("周边");
			text_right.setEnabled(false);
			text_left.setEnabled(true);
			text_left.setBackgroundResource(R.drawable.left_blue);
			text_left.setTextColor(Color.WHITE);// 未选中时，进行设置
			text_right.setTextColor(Color.parseColor("#55a922"));// 选中时，进行设置
			text_right.setBackgroundResource(R.drawable.right_white);
			layout0.setVisibility(View.GONE);
			layout1.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			flood_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.relativelayout_phone: // 拨打电话
			// An empty number or the placeholder text "无" counts as no phone and shows the nophone
			// toast instead of the dialog.
			if(StringUtil.stringNotEmpty(phone.getText().toString())&&!phone.getText().toString().equals("无")){
                  call();
             }else{
            	commonUtil.shortToast(getResources().getString(R.string.nophone));
             }
			break;
		case R.id.textView1:
			flood_flag = false;
			floodView.setImageResource(R.drawable.flood1small);
			textView1.setEnabled(false);
			textView2.setEnabled(true);
			textView1.setTextColor(Color.parseColor("#55a922"));// 选中时，进行设置
			textView2.setTextColor(Color.BLACK);// 未选中时，进行设置
			break;
		case R.id.textView2:
			flood_flag = true;
			floodView.setImageResource(R.drawable.flood2small);
			textView2.setEnabled(false);
			textView1.setEnabled(true);
			textView2.setTextColor(Color.parseColor("#55a922"));// 选中时，进行设置
			textView1.setTextColor(Color.BLACK);// 未选中时，进行设置
			break;
		case R.id.relativelayout_address://地图
			// The unscaled response strings are passed to the map screen, not end_lat and end_lon.
			if(StringUtil.stringNotEmpty(lat)&&StringUtil.stringNotEmpty(lon)){
				Intent intent = new Intent(MaptofloodActivity.this,MarketBaiduAddressActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("name", name.getText().toString());
				intent.putExtra("address", address.getText().toString());
				startActivity(intent);
			}
			else{
				commonUtil.shortToast("暂无地图信息");
			}
			break;
		case R.id.jt_content:
			// Expanding removes the ellipsis and the single-line limit. Collapsing restores four
			// lines ending in an ellipsis. The bottom arrow shows which way the next tap goes.
			if (!jtOpen) {// 展开
				jtOpen = true;
				jt.setEllipsize(null);
				jt.setSingleLine(false);

				Drawable up = getBaseContext().getResources().getDrawable(R.drawable.icon_arrow_up);
				up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
				jt.setCompoundDrawables(null, null, null, up);
			} else {
				jtOpen = false;
				jt.setEllipsize(TruncateAt.END);
				jt.setLines(4);

				Drawable up = getBaseContext().getResources().getDrawable(R.drawable.icon_arrow_down);
				up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
				jt.setCompoundDrawables(null, null, null, up);
			}
			break;
		case R.id.zg_content:
			// This works the same as the jt_content case, using nzgOpen for the building
			// description.
			if (!nzgOpen) {
				nzgOpen = true;
				nzg.setEllipsize(null);
				nzg.setSingleLine(false);

				Drawable up = getBaseContext().getResources().getDrawable(R.drawable.icon_arrow_up);
				up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
				nzg.setCompoundDrawables(null, null, null, up);
			} else {
				nzgOpen = false;
				nzg.setEllipsize(TruncateAt.END);
				nzg.setLines(4);

				Drawable up = getBaseContext().getResources().getDrawable(R.drawable.icon_arrow_down);
				up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
				nzg.setCompoundDrawables(null, null, null, up);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 停止定位: the listener no longer holds this screen once it is closed.
		mLocationClient.unregisterLocationListener(myListener);
		mLocationClient.stop();
		super.onDestroy();
	}
}
