/*
 * Shows the user's browsing history as a paged XListView with pull-to-refresh, load-more, and a
 * title search in a popup. request posts getHistoryInfo with page, a page size of 10, the session
 * account and informatTitle on the thread pool. The callback hands the reply, tagged with its
 * request number, to handler on the main thread. handler drops any reply that is not for the
 * latest request, appends the parsed rows to data and redraws. Refresh, search and load-more set
 * page and informatTitle before calling request, and tapping a row opens the video or plain detail
 * screen according to its isVideo.
 */
package com.velnelia.android.nctv.green.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailVedioActivity;
import com.velnelia.android.nctv.green.adapter.NCNewsListAdapter;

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
import util.StringUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;
import util.view.xlistview.XListView;

public class HistoryActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private TextView left, title, right;
	private NCNewsListAdapter adapter;
	private XListView listview;
	/**
	 * 1-based page number: reset to 1 by refresh and search, and increased by onLoadMore.
	 */
	private int page = 1;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Sent with every request, so load-more pages keep the active search filter; refresh and the
	 * delete icon clear it.
	 */
	private String informatTitle = "";// 搜索标题
	/** Number of the latest request. An answer to an older one comes late and is dropped. */
	private int requestNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nc_news);
		initView();
		request();
	}

	// 请求浏览历史数据
	private void request() {
		// Takes this request's number before the asynchronous call. For example, initial load 1,
		// load-more 2, then a search makes 3; if reply 2 arrives after that, handler discards it.
		final int number = ++requestNumber;
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("requestName", "getHistoryInfo"));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("pageSize", "10"));
		list.add(new BasicNameValuePair("account", user.getAccount()));
		list.add(new BasicNameValuePair("informatTitle", informatTitle));
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, list);
		// The HTTP call runs on a pool thread. The callback only wraps the reply string in a
		// Message, so every view and data change happens in handler.
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {
					@Override
					public void callBack(String r) {
						Message message = handler.obtainMessage();
						message.obj = r;
						message.arg1 = number;
						handler.sendMessage(message);
					}
				}));

	}

	/**
	 * Created with the activity, so its messages are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A stale reply returns before the try, so it neither adds rows nor runs the finally
			// that stops the indicators; the newer reply does that.
			if (msg.arg1 != requestNumber) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// success "0" means a normal answer; any other value is shown as no data and turns
				// load-more off.
				if (jsonObject.getString("success").equals("0")) {
					Object object = jsonObject.get("result");
					// A JSON null result is JSONObject.NULL, whose toString is "null".
					if (object.toString().equals("null")) {
						// 没有数据
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else {
						// In this branch an empty array also shows the no-data toast and turns
						// load-more off.
						if (object.toString().equals("null")
								|| ((JSONArray) object).length() == 0) {
							// 没有数据
							commonUtil.shortToast(resources
									.getString(R.string.no_data));
							listview.setPullLoadEnable(false);
						} else {
							JSONArray jsonArray = (JSONArray) object;
							int size = jsonArray.length();
							// A full page of 10 rows keeps load-more on, while fewer, for example
							// 7, marks the last page and turns it off.
							if (size < 10) {
								listview.setPullLoadEnable(false);
							} else {
								listview.setPullLoadEnable(true);
							}
							for (int i = 0; i < size; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(i);
								// getString throws JSONException when a key is absent. The page
								// then ends in the system-exception toast, and rows already added
								// stay and are shown. Only createdTime is read through
								// StringUtil.jsonObjectValue.
								map.put("imgPath",
										jsonObject2.getString("imgPath"));
								map.put("informatId",
										jsonObject2.getString("informatId"));
								map.put("id", jsonObject2.getString("id"));
								map.put("informatTitle",
										jsonObject2.getString("informatTitle"));
								map.put("createdTime",
										StringUtil.jsonObjectValue(
												"createdTime", jsonObject2));
								map.put("isPicture",
										jsonObject2.getString("isPicture"));
								map.put("isVideo",
										jsonObject2.getString("isVideo"));
								map.put("viewCount",
										jsonObject2.getString("viewCount"));
								data.add(map);
							}
						}
					}
				} else {
					// 没有数据
					commonUtil.shortToast(resources
							.getString(R.string.no_data));
					listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 系统异常
				commonUtil.shortToast(resources
						.getString(R.string.system_exception));
				listview.setPullLoadEnable(false);
			} finally {
				// Shows the rows added so far and stops the refresh and load-more indicators,
				// whatever the answer.
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}
	};

	/**
	 * 搜索
	 */
	void popupWindow() {
		// A new full-size popup is built on each call. The search key and the search icon run the
		// same steps: enable load-more, clear the rows, go back to page 1, take the trimmed text
		// as informatTitle, request, hide the keyboard and dismiss.
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View popUpView = mLayoutInflater.inflate(R.layout.search, null);
		final PopupWindow pw = new PopupWindow(popUpView,
				android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT, true);
		ImageView search_img = (ImageView) popUpView
				.findViewById(R.id.search_img);
		ImageView delete_img = (ImageView) popUpView
				.findViewById(R.id.delete_img);
		final EditText content = (EditText) popUpView
				.findViewById(R.id.meg_content);
		content.setText("");
		View.OnKeyListener onKey = new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Returning true consumes Enter so the key goes no further; other keys return
				// false and reach the field normally.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					listview.setPullLoadEnable(true);
					// The old rows are cleared and redrawn at once, so they vanish before the new
					// reply arrives.
					data.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					informatTitle = content.getText().toString().trim();
					request();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
					pw.dismiss();
					return true;
				} else
					return false;
			}
		};
		content.setOnKeyListener(onKey);
		search_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listview.setPullLoadEnable(true);
				data.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				informatTitle = content.getText().toString().trim();
				request();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
				pw.dismiss();

			}

		});
		// Only the text and the filter are reset; no request is sent until a search is made.
		delete_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.setText("");
				informatTitle = "";
			}
		});
		// With a background set and outside touch enabled, a tap outside the popup dismisses it.
		pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.showAsDropDown(findViewById(R.id.the_head));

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
		title.setText("浏览历史");
		right = (TextView) findViewById(R.id.right);
		// setCompoundDrawables draws with the bounds already on the drawable, so they are set to
		// its minimum size first; with empty bounds the icon would not show.
		Drawable drawable = getBaseContext().getResources().getDrawable(
				R.drawable.search);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		right.setCompoundDrawables(drawable, null, null, null);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow();
			}
		});
		right.setText("搜索");
		listview = (XListView) findViewById(R.id.listview);
		adapter = new NCNewsListAdapter(this, data, listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Position 0 is the list header, so row i of data sits at position i + 1, and taps
				// on the header are ignored.
				if (position > 0) {
					try {
						String isVideo = data.get(position - 1).get("isVideo")
								.toString();
						// isVideo "1" opens NCNewsDetailVedioActivity, and any other value opens
						// NCNewsDetailActivity; both get the row's id and the same title.
						if ("1".equals(isVideo)) {
							Intent intent = new Intent(HistoryActivity.this,
									NCNewsDetailVedioActivity.class);
							intent.putExtra("title", "历史详情");
							intent.putExtra("id", data.get(position - 1).get("id")
									.toString());
							startActivity(intent);
						} else {
							Intent intent = new Intent(HistoryActivity.this,
									NCNewsDetailActivity.class);
							intent.putExtra("title", "历史详情");
							intent.putExtra("id", data.get(position - 1).get("id")
									.toString());
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		listview.setXListViewListener(this);

		listview.setPullLoadEnable(true);
		listview.setAdapter(adapter);
	}

	/**
	 * Appends one fixed sample row under the keys img, title and time, then stops the indicators
	 * and redraws.
	 */
	private void loadListViewData() {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("img", R.drawable.cjh);
		item.put("title", "省农林委参加第12届中国国际农产品交流会");
		item.put("time", "时长4:33分");
		data.add(item);
		onLoad();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators and sets the refresh-time label; handler
	 * calls it after each reply it accepts.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Refresh drops the search filter and reloads page 1 from scratch, with load-more off until a
	 * full page comes back.
	 */
	@Override
	public void onRefresh() {
		informatTitle = "";// 搜索标题
		listview.setPullLoadEnable(false);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request();
	}

	@Override
	public void onLoadMore() {
		// Advances page before requesting, and the reply's rows are appended after those already
		// in data.
		page++;
		request();
	}
}
