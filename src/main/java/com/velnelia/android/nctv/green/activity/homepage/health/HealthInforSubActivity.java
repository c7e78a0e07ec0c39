/*
 * Lists the health-information categories and opens the article list for the one tapped. onCreate
 * builds the list and its adapter before posting a getInfoClass request, so the adapter exists
 * when the response arrives. The HTTP callback hands the body to handler, which parses it on the
 * main thread and appends one row per category to data. A row tap sends that row's classId to
 * HealthInformationActivity as "clsid".
 */
package com.velnelia.android.nctv.green.activity.homepage.health;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;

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

public class HealthInforSubActivity extends BaseActivity {
	private TextView left;
	private TextView title;
	private ListView listview;
	/**
	 * Backing list shared with the SimpleAdapter. Each map holds "subname" (shown) and "subid"
	 * (used on tap). Rows are appended only, and nothing in this file clears them.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_information_list);
		initView();
		request();
	}

	private void request() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getInfoClass"));
		String url = ConstantUtil.IP;
		final HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {

					@Override
					public void callBack(String result) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						handler.sendMessage(msg);
					}

				}));

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// "0" means success: a null or empty data array shows the no-data toast. "1" shows
				// the server's errorMsg. Any other value is ignored without a message.
				if (jsonObject.getString("success").equals("0")) {
					Object object = jsonObject.get("data");
					if (object.toString().equals("null")) {
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
					} else if (object.toString().equals("null")
							|| ((JSONArray) object).length() == 0) {
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
					} else {
						JSONArray jsonArr = (JSONArray) object;
						int length = jsonArr.length();
						for (int i = 0; i < length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject json_object = jsonArr.getJSONObject(i);
							map.put("subname", json_object.getString("className"));
							map.put("subid", json_object.getString("classId"));
							data.add(map);
						}
						// The adapter reads data directly, so it only needs to be told to redraw
						// after the rows are appended.
						adapter.notifyDataSetChanged();
					}
				} else if (jsonObject.getString("success").equals("1")) {
					commonUtil.shortToast(jsonObject.getString("errorMsg"));

				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources
						.getString(R.string.system_exception));
			}

		}
	};

	private void initView() {
			left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("资讯分类");
		listview = (ListView) findViewById(R.id.listview);

		// Only subname is bound, to R.id.text; subid rides along in the map for the click handler.
		adapter = new SimpleAdapter(this, data,
				R.layout.item_hospital_detail, new String[] { "subname" },
				new int[] { R.id.text });
		// Handles only an ImageView paired with a Drawable. Returning false for anything else lets
		// SimpleAdapter apply its default text binding.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {

				boolean isfinish = false;
				if ((view instanceof ImageView) & (data instanceof Drawable)) {
					ImageView iv = (ImageView) view;
					iv.setImageDrawable((Drawable) data);
					isfinish = true;
				}

				return isfinish;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					// This list has no header, so position indexes data directly.
					String subid = (String) data.get(position).get("subid");
					Bundle bundle = new Bundle();
					bundle.putString("clsid", subid);
					Intent intent = new Intent(HealthInforSubActivity.this,
							HealthInformationActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listview.setAdapter(adapter);
	}

}
