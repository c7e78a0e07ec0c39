/*
 * Lets the user pick one option from a server list and returns it to the caller. onCreate inflates
 * the layout named by the protected fields, then request posts params() on a pool thread, and
 * handler parses the reply on the main thread. Each reply row becomes a map holding its id under
 * idKey and its display text, from label, under checked_text. Tapping a row sets resultCode with
 * the id under resultKey and the text under checked_text, then finishes. A subclass changes the
 * request, the label and these fields before calling super.onCreate.
 */
package com.velnelia.android.nctv.green.activity.homepage.buy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * 配送方式选择（getDlyTypes）。选中后以结果码 201 返回 express_id 和 checked_text。
 * HealthBuyPayWayListActivity 以同样的方式选择支付方式。
 */
public class HealthBuyExpressListActivity extends BaseActivity {

	private TextView left, title;
	private ListView listview;
	private SimpleAdapter adapter;
	/**
	 * Backing list of the SimpleAdapter. Rows are only ever appended, in handleMessage.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	// 布局、标题、行的ID键、返回的键和结果码
	protected int layout = R.layout.health_buy_express_list, resultCode = 201;
	/**
	 * These fields are read in onCreate, initView and handleMessage, so a subclass must assign
	 * them before super.onCreate. With the defaults, a row's type_id is returned as express_id.
	 */
	protected String name = "配送方式", idKey = "type_id", resultKey = "express_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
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
		title.setText(name);

		listview = (ListView) findViewById(R.id.listview);
		// Only checked_text is bound to the row view. The id stays in the map for the click
		// listener.
		adapter = new SimpleAdapter(this, data, R.layout.item_payway,
				new String[] { "checked_text" }, new int[] { R.id.checked_text });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The id is read back under idKey, the key handleMessage stored it with. For
				// example, with the defaults a row whose type_id is "3" returns express_id "3".
				intent.putExtra(resultKey, data.get(position).get(idKey).toString());
				intent.putExtra("checked_text", data.get(position).get("checked_text").toString());
				// The settlement screen dispatches on the result code.
				setResult(resultCode, intent);
				finish();
			}
		});
	}

	protected List<BasicNameValuePair> params() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getDlyTypes"));
		// Both values come from the caller's Intent. A missing extra makes the pair's value null.
		params.add(new BasicNameValuePair("regionId", getIntent().getStringExtra("region_id")));
		params.add(new BasicNameValuePair("productId", getIntent().getStringExtra("product_id")));
		return params;
	}

	protected String label(JSONObject row) throws JSONException {
		// For example, name "A" with price "12.00" gives "A（￥12.00）".
		return row.getString("name") + "（￥" + row.getString("price") + "）";
	}

	private void request() {
		// params() is overridable, so a subclass's request body is the one sent here.
		HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, params());
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// This service marks success with a result of "1" and puts the rows under data,
				// unlike the success "0" convention of the other screens.
				if (jsonObject.getString("result").equals("1")) {
					Object object = jsonObject.get("data");
					// Empty text, JSON null and an empty array are all rejected before the cast.
					// Only a non-empty array is read.
					if (object != null && !object.toString().equals("")
							&& !object.toString().equals("null")
							&& ((JSONArray) object).length() > 0) {
						JSONArray jsonArray = (JSONArray) object;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json_object = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// getString throws for a row without idKey. That ends the loop, keeps
							// the rows added so far, and shows the error toast.
							map.put(idKey, json_object.getString(idKey));
							map.put("checked_text", label(json_object));
							data.add(map);
						}
					} else {
						commonUtil.shortToast(resources.getString(R.string.no_data));
					}
				} else {
					commonUtil.shortToast(resources.getString(R.string.no_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
			// This call sits outside the try, so the list refreshes on every path, including after
			// an exception partway through the rows.
			adapter.notifyDataSetChanged();
		}
	};
}
