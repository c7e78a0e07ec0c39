/*
 * Lists shop goods in pages of 10 under two tabs: the left tab asks for "getRecommendByMobile" and
 * the right one for "getHotByMobile". request numbers each call and posts it on a thread pool. The
 * main-thread handler drops every answer except the latest, appends rows to the shared data list
 * shown by the adapter, decides whether load-more stays enabled and clears isRequest. Tab switches
 * and pull-to-refresh reset page to 1 and clear data before requesting, while load-more advances
 * page.
 */
package com.velnelia.android.nctv.green.activity.homepage.buy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.adapter.HealthBuyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;
import util.view.xlistview.XListView;

public class HealthBuyActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView listview;
	private HealthBuyAdapter adapter;
	private TextView left,title,text_left,text_right;
	/**
	 * Rows shared with HealthBuyAdapter, each holding goods_id, image_default, mktprice, name and
	 * price; each change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * The 1-based page number, read when request builds its parameters.
	 */
	private int page=1;
	/**
	 * Chooses the list: true for recommended, false for hot.
	 */
	private boolean is_left = true;
	/**
	 * Set by request and cleared when the handler finishes the latest answer; while it is set, tab
	 * clicks are ignored, but refresh and load-more are not blocked.
	 */
	private boolean isRequest = false;
	/** Number of the latest request. */
	private int requestNumber = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_buy);
		initView();
		request();
	}

	private void initView() {
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("农资商城");
		listview = (XListView)findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		adapter = new HealthBuyAdapter(HealthBuyActivity.this, data, listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(HealthBuyActivity.this,HealthBuyDetailActivity.class);
					// The list position is offset by one, so position 1 maps to data's first row;
					// the catch absorbs out-of-range taps such as position 0, and rows without
					// goods_id.
					intent.putExtra("goods_id", data.get(position - 1).get("goods_id").toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		listview.setAdapter(adapter);
		text_left = (TextView) findViewById(R.id.text_left);
		text_left.setOnClickListener(HealthBuyActivity.this);
		text_right = (TextView) findViewById(R.id.text_right);
		text_right.setOnClickListener(HealthBuyActivity.this);
	}


	@Override
	public void onClick(View v) {
		// The tapped tab is disabled and the other enabled, so a second tap on the active tab does
		// nothing.
		if (!isRequest) {
			switch (v.getId()) {
				case R.id.text_left:
					is_left = true;
					text_left.setEnabled(false);
					text_right.setEnabled(true);
					text_left.setBackgroundResource(R.drawable.left_white);
					text_left.setTextColor(Color.parseColor("#55a922"));
					text_right.setTextColor(Color.WHITE);
					text_right.setBackgroundResource(R.drawable.right_blue);
					listview.setVisibility(View.VISIBLE);
					refresh();
					break;
				case R.id.text_right:
					is_left = false;
					text_right.setEnabled(false);
					text_left.setEnabled(true);
					text_left.setBackgroundResource(R.drawable.left_blue);
					text_left.setTextColor(Color.WHITE);
					text_right.setTextColor(Color.parseColor("#55a922"));
					text_right.setBackgroundResource(R.drawable.right_white);
					refresh();
					break;
			}
		}
	}

	void request(){
		isRequest = true;
		// The number is captured per call for the handler's check. For example, if page 3 is
		// loading as number 3 and a refresh sends number 4, the late answer with arg1 3 is
		// dropped.
		final int number = ++requestNumber;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if(is_left){       //推荐
			params.add(new BasicNameValuePair("requestName", "getRecommendByMobile"));
		}else{
			params.add(new BasicNameValuePair("requestName", "getHotByMobile"));
		}
		params.add(new BasicNameValuePair("page",page+""));
		// This page size matches the count below 10 check in the handler.
		params.add(new BasicNameValuePair("pageSize","10"));
		params.add(new BasicNameValuePair("sort","1"));
		String url = ConstantUtil.IP;
		org.apache.http.client.methods.HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			public void callBack(String str) {
				Message msg = handler.obtainMessage();
				msg.obj = str;
				msg.arg1 = number;
				handler.sendMessage(msg);
			}
		}));
	}

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// An answer to an older request comes late: it is dropped, and the latest one clears
			// isRequest.
			if (msg.arg1 != requestNumber) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				String success = jsonObject.getString("result");
				// This endpoint reports success as "result" equal to "1".
				if (success.equals("1")) {// 请求成功
					Object object = jsonObject.get("data");
					// A missing, empty or null payload shows the no-data toast and disables
					// load-more.
					if (object == null || object.toString().equals("") || object.toString().equals("null")) {
						commonUtil.shortToast(
								resources.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else {
						// The payload must be an object whose "result" is an array, or these casts
						// fail.
						Object ob = ((JSONObject)object).get("result");
						if(ob == null || ob.toString().equals("") || ob.toString().equals("null")
								|| ((JSONArray)ob).length()==0){
							commonUtil.shortToast(
									resources.getString(R.string.no_data));
							listview.setPullLoadEnable(false);
						}else{
							JSONArray array = (JSONArray)ob;
							int count = array.length();
							// A short page is treated as the last one. For example, 7 rows disable
							// load-more, but exactly 10 keep it on; the next page then comes back
							// empty and turns it off.
							if (count < 10) {
								listview.setPullLoadEnable(false);
							} else {
								listview.setPullLoadEnable(true);
							}
							for (int i = 0; i < count; i++) {
								JSONObject json_object = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("goods_id",json_object.getString("goods_id"));
								map.put("image_default",json_object.getString("image_default"));
								map.put("mktprice",json_object.getString("mktprice"));
								map.put("name",json_object.getString("name"));
								String price = "";
								// Price becomes "￥" + price + "元" only when it is neither empty
								// nor "null", so "12.5" gives "￥12.5元"; a missing key throws
								// JSONException and is caught below.
								if (!json_object.getString("price").equals("") && !json_object.getString("price").equals("null")) {
									price = "￥" + json_object.getString("price")+"元";
								}
								map.put("price", price);
								// Rows are only ever appended here. Clearing happens solely in
								// refresh and onRefresh, when page goes back to 1, and the
								// answers sent before are dropped then.
								data.add(map);
							}
						}
					}
				}else{
					commonUtil.shortToast(
							resources.getString(R.string.no_data));
					listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(
						resources.getString(R.string.system_exception));
				listview.setPullLoadEnable(false);
			}
			// Reached on every path of the latest answer, including errors, so the list indicators
			// stop and isRequest is cleared; dropped answers skip this.
			onLoad();
			adapter.notifyDataSetChanged();
			isRequest = false;
		};
	};

	/**
	 * Ends both pull indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// Load-more is switched off while the first page reloads, and the handler turns it back on
		// from the row count.
		listview.setPullLoadEnable(false);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request();
		listview.setSelection(1);
	}

	public void refresh(){
		// Unlike onRefresh, this leaves load-more on; otherwise both reset the page, clear the
		// rows and request again.
		listview.setPullLoadEnable(true);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request();
		listview.setSelection(1);
	}
	@Override
	public void onLoadMore() {
		// Advances the page before requesting, so the next answer appends page 2 after page 1.
		page ++;
		request();
	}
}
