/*
 * Shows a paged list of nearby lodging from the server, ten entries per page, with pull-to-refresh
 * and pull-to-load-more. Each request posts the page number to ConstantUtil.IP through the thread
 * pool. The reply comes back through handler as a message tagged with its request number, and only
 * the newest reply is parsed and appended to data, which the adapter shares. onRefresh and refresh
 * reset page to 1 and clear data before asking again, while onLoadMore advances page.
 */
package com.velnelia.android.nctv.green.activity.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.adapter.NearListAdpater;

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

public class NearListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private TextView left, title;
	private XListView listview;
	private NearListAdpater adapter;
	/**
	 * Backing list shared with the adapter; rows are appended in place, so notifyDataSetChanged
	 * must follow each change.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Page to ask for next, starting at 1; onLoadMore raises it before the request, so the second
	 * request asks for page 2.
	 */
	int page = 1;
	/** Number of the latest request. */
	private int requestNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_near);
		initView();
		requestListview("3");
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
		title.setText("周边住宿");

		listview = (XListView) findViewById(R.id.listview);
		adapter = new NearListAdpater(this, data);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setAdapter(adapter);
	}

	/**
	 * 请求列表
	 */
	private void requestListview(String belongTypeId) {
		// Each call takes a new number: a refresh sent after a load-more gets 2, while the
		// load-more reply still carries 1 and is dropped.
		final int number = ++requestNumber;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getBuildSideInfoLists"));
		params.add(new BasicNameValuePair("belongTypeId", belongTypeId));// 周边住宿
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("pageSize", "10"));
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				// The reply is passed as a message so that parsing and view updates run on the
				// handler's looper thread rather than in this callback.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.arg1 = number;
				handler.sendMessage(msg);
			}
		}));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An answer to an older request comes late and is dropped.
			if (msg.arg1 != requestNumber) {
				return;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(msg.obj.toString());
				String success = jsonObject.getString("success");
				if (success.equals("0")) {
					Object object = jsonObject.get("result");
					// A JSON null result prints as the text null, so it is treated like an empty
					// list.
					if (object.toString().equals("null")) {
						commonUtil.shortToast(resources.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else if (((JSONArray) object).length() == 0) {
						commonUtil.shortToast(resources.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else {
						JSONArray jsonArray = (JSONArray) object;
						int length = jsonArray.length();
						// A full page of 10 means more may follow; a reply of 7 rows is the last
						// page, so load-more is turned off.
						if (length < 10) {
							listview.setPullLoadEnable(false);
						} else {
							listview.setPullLoadEnable(true);
						}
						for (int i = 0; i < length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject json_object = jsonArray.getJSONObject(i);
							map.put("name", json_object.getString("name"));
							map.put("address", json_object.getString("address"));
							map.put("phone", json_object.getString("phone"));
							data.add(map);
						}
					}
				} else {
					commonUtil.shortToast(resources.getString(R.string.no_data));
					listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
				onLoad();
			}
			// Reached after success, empty results and JSON errors alike, so the header and footer
			// stop spinning in each of those cases.
			adapter.notifyDataSetChanged();
			onLoad();
		}
	};

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Load-more stays off until the first page's reply decides it again by its length.
		listview.setPullLoadEnable(false);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		requestListview("3");
	}

	public void refresh() {
		listview.setPullLoadEnable(true);
		// Unlike onRefresh, keeps load-more on and marks the list as loading before the first page
		// is requested.
		listview.setmPullLoading(true);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		requestListview("3");
	}

	@Override
	public void onLoadMore() {
		page++;
		requestListview("3");
	}

	@Override
	public void onClick(View v) {

	}

}
