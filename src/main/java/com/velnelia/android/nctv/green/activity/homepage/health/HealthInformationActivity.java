/*
 * Shows a paged list of news items in one category, loading ten per page through getNewsInfoList.
 * Each request gets a sequence number that rides back in the Message, and handler drops any reply
 * that is not for the latest request. Pull-to-refresh resets to page 1 and clears the rows, while
 * load-more asks for the next page and appends to them. A short or empty page turns load-more off,
 * and refresh turns it back on. A row tap sends that item's newsId to
 * HealthInformationDetailActivity as "newid".
 */
package com.velnelia.android.nctv.green.activity.homepage.health;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import util.view.xlistview.XListView;

public class HealthInformationActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView left;
	private TextView title;
	private XListView listview;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private String cls_id = "";
	/**
	 * 1-based page number sent with each request. onRefresh resets it to 1, and onLoadMore
	 * increments it before requesting.
	 */
	private int page = 1;
	/** Number of the latest request. */
	private int requestNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_information);
		Intent intent = getIntent();
		if (intent != null) {
			cls_id = intent.getExtras().getString("clsid");
		}
		// request runs before initView, but its reply is handled through the main-thread handler
		// only after onCreate returns, by which time listview and adapter exist.
		request(cls_id);
		initView();

	}

	private void request(String cid) {
		// For example, a refresh followed quickly by a load-more sends requests 1 and 2. A late
		// reply to request 1 then carries arg1 = 1, which differs from requestNumber 2, so it is
		// ignored.
		final int number = ++requestNumber;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getNewsInfoList"));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// The length < 10 check in the handler assumes this page size; change both together.
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("classId", cid));
		String url = ConstantUtil.IP;
		final HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {

					@Override
					public void callBack(String result) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.arg1 = number;
						handler.sendMessage(msg);
					}

				}));

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// An answer to an older request comes late and is dropped.
			if (msg.arg1 != requestNumber) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.getString("success").equals("0")) {
					// This operation returns its rows under "result", not "data".
					Object object = jsonObject.get("result");
					if (object.toString().equals("null")) {
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else if (object.toString().equals("null")
							|| ((JSONArray) object).length() == 0) {
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else {
						JSONArray jsonArr = (JSONArray) object;
						int length = jsonArr.length();
						// Fewer rows than the page size means this was the last page, so load-more
						// is switched off. For example, 7 rows on page 3 ends paging.
						if (length < 10) {
							listview.setPullLoadEnable(false);
						}
						for (int i = 0; i < length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject json_object = jsonArr.getJSONObject(i);
							map.put("title", json_object.getString("title"));
							
							// The escaped break text is turned into a br tag before HTML parsing.
							// The row stores the resulting Spanned, not a String.
							map.put("content", Html.fromHtml(json_object.getString("newsContent").replace("&lt;br&gt;", "<br>")));
							// nid is not displayed; it is read back by the row click handler.
							map.put("nid", json_object.getString("newsId"));
							data.add(map);
						}

					}
					// Runs for empty results as well as filled ones, so the list always reflects
					// data after a successful reply.
					adapter.notifyDataSetChanged();

				}else {
					commonUtil.shortToast(resources.getString(R.string.system_exception));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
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
		title.setText("健康资讯");
		listview = (XListView) findViewById(R.id.listview);

		// title and content map to R.id.title and R.id.meg_content in each row layout.
		adapter = new SimpleAdapter(this, data,
				R.layout.item_health_information, new String[] { "title",
						"content" },
				new int[] { R.id.title, R.id.meg_content });
		// Handles only an ImageView paired with a Drawable. Other values return false and fall
		// back to SimpleAdapter's default text binding.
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
					// the list has a header row, so positions start at 1
					String newid = (String) data.get(position-1).get("nid");
					Bundle bundle = new Bundle();
					bundle.putString("newid", newid);
					Intent intent = new Intent(HealthInformationActivity.this,
							HealthInformationDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listview.setXListViewListener(this);
		// Load-more starts enabled; a short or empty page from the handler turns it off.
		listview.setPullLoadEnable(true);
		listview.setAdapter(adapter);
	}

	/**
	 * Ends both pull indicators and labels the refresh time. Callers run it right after queuing a
	 * request, without waiting for the reply.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Load-more is re-enabled because a fresh page 1 may have more pages. The rows are cleared
		// and redrawn before the request so the new page is not appended to old rows.
		listview.setPullLoadEnable(true);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request(cls_id);
		// Position 1 is the first data row after the list's header.
		listview.setSelection(1);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Incremented before request, so after page 1 the next call asks for page 2, and its rows
		// are appended to data.
		page++;
		request(cls_id);
		onLoad();
	}

}
