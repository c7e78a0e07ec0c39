/*
 * Shows a paged list of items fetched from a server for one category, with three tabs that each
 * pick a type code and a popup search box that filters by title. Every fetch goes through
 * request(), which posts the page, a page size of 10, the type code and an optional title on a
 * pool thread, then hands the raw reply to the main-thread handler tagged with a request number.
 * The handler parses the JSON into maps in the shared data list, turns load-more on or off by the
 * row count and stops the spinners. Tabs, search, pull-to-refresh and load-more each change page,
 * typeCode or informatTitle first and then call request(). A tap on a row opens one of two detail
 * screens, chosen by its isVideo flag.
 */
package com.velnelia.android.nctv.green.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.ClassifyBean;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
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
import util.view.xlistview.XListView.IXListViewListener;

/**
 * Inflating the search layout with a null parent triggers the lint warning this annotation
 * silences.
 */
@SuppressLint("InflateParams")
public class CountrysideListActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {
	/**
	 * Page number sent to the server, starting at 1; load-more adds one, and every new query (tab,
	 * search, refresh) sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Rows shown by the list, one map per item keyed by the JSON field names; it is handed to the
	 * adapter, and each change is followed by notifyDataSetChanged so the list redraws.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); // 设置一个属性集
	private NCNewsListAdapter adapter;
	private TextView title, right, left, text_left, text_center, text_right;
	private XListView listview;
	// 搜索内容
	private String informatTitle = "";
	/**
	 * Type code sent with each request; this starting value is the one the left tab sets, and each
	 * tab swaps in its own code before reloading.
	 */
	private String typeCode = "1004001";
	/**
	 * Built in onCreate only when the launching intent carries id, name and isVedio; its name
	 * becomes the title and the prefix of the detail screen title.
	 */
	private ClassifyBean classifyBean;
	/**
	 * True from request() until the handler's finally block runs for the matching reply; while it
	 * is true, the tab clicks are ignored.
	 */
	boolean isRequest = false;
	/** Number of the latest request. An answer to an older one comes late and is dropped. */
	private int requestNumber = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Runs on the main thread with the raw response text in msg.obj; rows are appended to
		// data, so callers clear data first when starting again at page 1, and an answer to an
		// older request is dropped.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A stale reply returns here, before the try, so it neither touches data nor clears
			// isRequest; only the current reply does that.
			if (msg.arg1 != requestNumber) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// The server marks success with the string "0"; any other value is treated as no
				// data and stops load-more.
				if (jsonObject.getString("success").equals("0")) {
					Object object = jsonObject.get("result");
					// A JSON null result prints as "null", so both a null result and an empty
					// array show the no-data toast and disable load-more.
					if (object.toString().equals("null")) {
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else if (!object.toString().equals("null")
							&& ((JSONArray) object).length() == 0) {
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else {

						JSONArray jsonArray = (JSONArray) object;
						int length = jsonArray.length();
						// Ten matches the pageSize sent in request(): a full page of 10 leaves
						// load-more on, while 7 rows, for example, means the last page was
						// reached.
						if (length < 10) {
							listview.setPullLoadEnable(false);
						} else {
							listview.setPullLoadEnable(true);
						}
						for (int i = 0; i < length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject json_object = jsonArray.getJSONObject(i);
							map.put("imgPath",
									json_object.getString("imgPath"));
							map.put("informatId",
									json_object.getString("informatId"));
							map.put("id", json_object.getString("id"));
							map.put("informatTitle",
									json_object.getString("informatTitle"));
							// createdTime is read through the helper rather than getString; each
							// getString call here throws JSONException when its field is missing,
							// which sends control to the catch.
							map.put("createdTime", StringUtil.jsonObjectValue(
									"createdTime", json_object));
							map.put("isPicture",
									json_object.getString("isPicture"));
							map.put("isVideo",
									json_object.getString("isVideo"));
							map.put("viewCount",
									json_object.getString("viewCount"));
							data.add(map);
						}
						onLoad();
					}

				} else {
					commonUtil
							.shortToast(resources.getString(R.string.no_data));
					listview.setPullLoadEnable(false);
				}

			} catch (JSONException e) {
				// A malformed reply or missing field stops parsing midway; rows added before the
				// failure stay in data and are shown by the finally block.
				e.printStackTrace();
				commonUtil.shortToast(resources
						.getString(R.string.system_exception));
				listview.setPullLoadEnable(false);
			} finally {
				// Always shows the rows added so far, stops the refresh and load-more spinners and
				// clears the busy flag, even after a parse failure.
				adapter.notifyDataSetChanged();
				onLoad();
				isRequest = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countryside);
		Intent intent = getIntent();
		// All three extras must be present or classifyBean stays null; initView reads its name
		// right after this.
		if (intent != null && intent.hasExtra("id")
				&& intent.hasExtra("name") && intent.hasExtra("isVedio")) {
			classifyBean = new ClassifyBean(intent.getStringExtra("id"),
					intent.getStringExtra("name"), intent
							.getStringExtra("isVedio"));
		}

		initView();
		// The first load runs at page 1 with the default type code and no title.
		request();
	}

	private void request() {
		isRequest = true;
		// The pre-incremented number is captured for the callback so the handler can match a reply
		// to the latest call; two quick calls take 1 and 2, and the reply tagged 1 is dropped.
		final int number = ++requestNumber;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getInfomats"));
		params.add(new BasicNameValuePair("typeCode", typeCode));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("pageSize", "10"));
		// The title parameter is sent only when a search term is set, so an empty term asks for
		// the whole category.
		if (!TextUtils.isEmpty(informatTitle)) {
			params.add(new BasicNameValuePair("informatTitle", informatTitle));
		}
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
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

	// 弹出PopupWindow搜索框
	void popupWindow() {
		// 将搜索栏的布局转化成视图
		View pwView = LayoutInflater.from(this)
				.inflate(R.layout.search, null);
		// 实例化popupWindow
		final PopupWindow pw = new PopupWindow(pwView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 搜索图标
		ImageView search_img = (ImageView) pwView.findViewById(R.id.search_img);
		// 气泡内容，搜索内容
		final EditText content = (EditText) pwView.findViewById(R.id.meg_content);
		ImageView delete_img = (ImageView) pwView.findViewById(R.id.delete_img);
		content.setText("");
		content.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true only for Enter consumes that key and lets every other key reach
				// the text field.
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					listview.setPullLoadEnable(true);
					// Same steps as the search icon: clear the old rows, go back to page 1, take
					// the trimmed text as the new title, fetch, then hide the keyboard and close
					// the popup.
					data.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					informatTitle = content.getText().toString().trim();
					request();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
					pw.dismiss();
					b = true;
				}
				return b;

			}
		});

		search_img.setOnClickListener(new OnClickListener() {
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
		delete_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empties the box and the stored term; the list keeps its current rows until
				// the next search or refresh.
				content.setText("");
				informatTitle = "";
			}
		});

		// 需要设置一下此参数，点击外边可消失
		pw.setBackgroundDrawable(new ColorDrawable(0x66000000));
		// 设置点击窗口外边窗口消失
		pw.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		pw.setFocusable(true);
		// 以标题栏作为pw的输出基准位置
		pw.showAsDropDown(findViewById(R.id.the_head));
	}

	private void initView() {
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(classifyBean.getName());
		right = (TextView) findViewById(R.id.right);
		Drawable img = getBaseContext().getResources().getDrawable(
				R.drawable.search);
		// setCompoundDrawables draws by the drawable's bounds, so they are set to its minimum
		// size; without them the icon would not appear.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		right.setCompoundDrawables(img, null, null, null);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow();
			}
		});
		right.setText("搜索");
		listview = (XListView) findViewById(R.id.listview);
		adapter = new NCNewsListAdapter(this, data, listview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a data row, so row positions are offset by one: position 1
				// reads data index 0.
				if (position > 0) {
					try {
						String isVideo = data.get(position - 1).get("isVideo")
								.toString();
						// isVideo "1" opens the video detail screen and any other value opens the
						// plain one; both get the item id and the category name plus a suffix as
						// title.
						if ("1".equals(isVideo)) {
							Intent intent = new Intent(
									CountrysideListActivity.this,
									NCNewsDetailVedioActivity.class);
							intent.putExtra("title", classifyBean.getName()
									+ "详情");
							intent.putExtra("id", data.get(position - 1)
									.get("id").toString());
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									CountrysideListActivity.this,
									NCNewsDetailActivity.class);
							intent.putExtra("title", classifyBean.getName()
									+ "详情");
							intent.putExtra("id", data.get(position - 1)
									.get("id").toString());
							startActivity(intent);
						}

					} catch (Exception e) {
						// Any failure, such as a row without isVideo or id, is only logged and the
						// tap does nothing.
						e.printStackTrace();
					}
				}
			}
		});
		listview.setXListViewListener(this);
		// Load-more starts enabled; each reply then turns it on or off by how many rows came back.
		listview.setPullLoadEnable(true);
		listview.setAdapter(adapter);

		// 按钮
		text_left = (TextView) findViewById(R.id.text_left);
		text_left.setOnClickListener(this);
		text_right = (TextView) findViewById(R.id.text_right);
		text_right.setOnClickListener(this);
		text_center = (TextView) findViewById(R.id.text_middle);
		text_center.setOnClickListener(this);

	}

	/**
	 * Appends one fixed local row built from a drawable and literal text, keyed img, title and
	 * time rather than the keys the handler writes, then stops the spinners and redraws.
	 */
	private void loadListViewData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.cjh);
		map.put("title", "省农林委参加第12届中国国际农产品交流会");
		map.put("time", "时长4:33分");
		data.add(map);
		onLoad();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Tab taps are ignored while a request is outstanding, so the type code can't change under
		// a reply still on its way.
		if (!isRequest) {
			switch (v.getId()) {
			case R.id.text_left:
				// The picked tab is disabled and drawn white with green text, the other two
				// enabled and blue with white text; each tab then sets its own type code and
				// reloads from page 1.
				text_left.setEnabled(false);
				text_right.setEnabled(true);
				text_center.setEnabled(true);
				text_left.setBackgroundResource(R.drawable.left_white);
				text_left.setTextColor(Color.parseColor("#55a922"));
				text_right.setTextColor(Color.WHITE);
				text_right.setBackgroundResource(R.drawable.right_blue);
				text_center.setTextColor(Color.WHITE);
				text_center.setBackgroundResource(R.drawable.center_blue);
				typeCode = "1004001";
				refresh();
				break;
			case R.id.text_right:
				text_right.setEnabled(false);
				text_left.setEnabled(true);
				text_center.setEnabled(true);
				text_left.setBackgroundResource(R.drawable.left_blue);
				text_left.setTextColor(Color.WHITE);
				text_right.setTextColor(Color.parseColor("#55a922"));
				text_right.setBackgroundResource(R.drawable.right_white);
				text_center.setTextColor(Color.WHITE);
				text_center.setBackgroundResource(R.drawable.center_blue);
				typeCode = "1004003";
				refresh();
				break;
			case R.id.text_middle:
				text_right.setEnabled(true);
				text_left.setEnabled(true);
				text_center.setEnabled(false);
				text_left.setBackgroundResource(R.drawable.left_blue);
				text_left.setTextColor(Color.WHITE);
				text_right.setTextColor(Color.WHITE);
				text_right.setBackgroundResource(R.drawable.right_blue);
				text_center.setTextColor(Color.parseColor("#55a922"));
				text_center.setBackgroundResource(R.drawable.center_white);
				typeCode = "1004002";
				refresh();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called after each reply to end both the pull-to-refresh and load-more animations and stamp
	 * the refresh label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		informatTitle = "";
		listview.setPullLoadEnable(false);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request();
	}

	/**
	 * Used by the tabs; like onRefresh, but leaves load-more enabled during the request.
	 */
	public void refresh() {
		informatTitle = "";
		listview.setPullLoadEnable(true);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request();

	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		request();
	}

}
