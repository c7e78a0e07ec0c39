/*
 * Shows a paged list of health news articles split into up to three category tabs, with keyword
 * search, pull-to-refresh and load-more. Creation loads the category list first; classHandler
 * fills the tab slots, and release() then picks the first category and starts the first list
 * request. Each list load goes through requestListview, which posts on a worker thread and returns
 * the answer through handler, where rows are appended to data and the adapter is told. The fields
 * page, id and zixun hold the current page, category and keyword, and each later request reads
 * them, so tab clicks, search, refresh and load-more set them before calling requestListview.
 */
package com.velnelia.android.nctv.green.activity.homepage.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.adapter.HealthlListAdapter;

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
import util.view.xlistview.XListView.IXListViewListener;

/**
 * 健康资讯
 * 
 * @ClassName: HealthInfoActivity
 * 
 */
public class HealthInfoActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {
	private TextView title;
	private TextView right;
	private TextView left;
	// ListView展示
	private XListView listview;
	private HealthlListAdapter adapter;
	// 第几页
	private int page = 1;
	// 默认分类ID
	private String id = "851";

	/**
	 * Rows shown by the adapter, one map per article with the keys title, content, nid and
	 * imagePaths. Pages are appended in order, and a category change, search or refresh clears it
	 * first.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	// 搜索关键字
	private String zixun = "";
	private TextView text_left;
	private TextView text_right;
	private TextView text_center;
	// 获取分类ID
	private String[] zixun_id = new String[3];
	// 获取分类名称
	private String[] zixun_name = new String[3];
	boolean isRequest = false;
	/** Number of the latest list request. An answer to an older one comes late and is dropped. */
	private int requestNumber = 0;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countryside);
		initView();
		// 请求分类
		requestClass();
	}

	/**
	 * 
	 * @Title: requestClass
	 * @Description: 获取分类信息
	 */
	private void requestClass() {
		// Asks the server for the category list. The answer is parsed by classHandler, which
		// starts the first list load.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getInfoClass"));
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {
					@Override
					public void callBack(String result) {
						// The callback may run off the main thread. The result is handed to
						// classHandler, which processes it on the thread that created it. That is the
						// UI thread, since the field is initialized while the activity is
						// constructed.
						final Message msg = classHandler.obtainMessage();
						msg.obj = result;
						classHandler.sendMessage(msg);
					}
				}));

	}

	/**
	 * 
	 * @Title: requestListview
	 * @Description: 获取资讯列表
	 * @param id 分类ID
	 * @param title 搜索关键字
	 */

	private void requestListview(String id, String title) {
		isRequest = true;
		// Each call takes a new number and tags its answer with it, so handler can tell the latest
		// request from earlier ones still in flight. For example, if a search sends request 4
		// while load-more request 3 is pending, the answer to 3 arrives with arg1 3 and is
		// dropped.
		final int number = ++requestNumber;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getNewsInfoList"));
		// page is read here, so callers set it before the call: refresh, onRefresh and search
		// reset it to 1, and onLoadMore raises it by one.
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("classId", id));
		// A null or blank keyword sends no title parameter, so the whole category is listed.
		if (title != null && !title.trim().equals("")) {
			params.add(new BasicNameValuePair("title", title));
		}

		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {
					@Override
					public void callBack(String result) {
						final Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.arg1 = number;
						handler.sendMessage(msg);
					}
				}));
	}

	private Handler classHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.getString("success").equals("0")) {

					Object object = jsonObject.get("data");
					// 下面是判断jsonArray是否为空
					if (object.toString().equals("null")) {
						commonUtil
								.shortToast(resources
										.getString(R.string.no_data));
						return;
					}

					if (!object.toString().equals("null")
							&& ((JSONArray) object).length() == 0) {
						commonUtil
								.shortToast(resources
										.getString(R.string.no_data));
						return;
					}
					JSONArray jsonArray = ((JSONArray) object);
					// Only the first three categories are kept. Five from the server give length
					// 3; two give length 2 and leave the third slot as it was.
					int length = Math.min(jsonArray.length(), zixun_id.length);
					for (int i = 0; i < length; i++) {
						JSONObject json_object = jsonArray.getJSONObject(i);
						// Categories fill slots 0 to 2 in server order. Those slots are read by
						// the three tabs: left, center and right. Any further ones have no tab.
						zixun_id[i] = json_object.getString("classId");
						zixun_name[i] = json_object.getString("className");
					}
					// Reached only after a non-empty array was parsed, so at least slot 0 holds a
					// category from this answer.
					release();
				} else {// 返回码不为0表示拿不到数据
					commonUtil.shortToast(resources
							.getString(R.string.no_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources
						.getString(R.string.system_exception));
			}

		}
	};

	/**
	 * Labels the three tabs from the category slots and loads the first category. It reads all
	 * three name slots, so it runs only after classHandler has filled them.
	 */
	void release() {
		text_left.setText(zixun_name[0]);
		text_center.setText(zixun_name[1]);
		text_right.setText(zixun_name[2]);
		// 默认选中第一个分类
		id = zixun_id[0];
		refresh();
	}

	private void initView() {
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		right = (TextView) findViewById(R.id.right);
		Drawable drawableRight = getBaseContext().getResources().getDrawable(
				R.drawable.search);
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
				drawableRight.getMinimumHeight());
		right.setCompoundDrawables(drawableRight, null, null, null);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow();
			}
		});
		right.setText("搜索");
		right.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("健康资讯");

		// 写下面代码的目的是为了给写的资讯进行分类
		text_left = (TextView) findViewById(R.id.text_left);
		text_left.setOnClickListener(this);

		text_right = (TextView) findViewById(R.id.text_right);
		text_right.setOnClickListener(this);

		text_center = (TextView) findViewById(R.id.text_middle);
		text_center.setOnClickListener(this);

		listview = (XListView) findViewById(R.id.listview);
		adapter = new HealthlListAdapter(HealthInfoActivity.this, data,
				listview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The clicked position is one more than the row's index in data, so position 1
					// opens data[0]. The article's nid goes to the detail screen as newid. Any
					// failure, such as an index out of range, is printed and the click does
					// nothing.
					String newid = (String) data.get(position - 1).get("nid");
					Bundle bundle = new Bundle();
					bundle.putString("newid", newid);
					Intent intent = new Intent(HealthInfoActivity.this,
							HealthInfoDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setAdapter(adapter);
		// 请求第一页的数据 在进行分类的时候已经进行了请求
	}

	// 点击放大镜显示出来的视图

	@SuppressWarnings("deprecation")
	void popupWindow() {
		// Builds a new full-screen search popup on each click of the search button. The Enter key
		// and the search icon run the same steps.
		View menuView = LayoutInflater.from(this).inflate(R.layout.search, null);
		final PopupWindow popupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		ImageView search_img = (ImageView) menuView
				.findViewById(R.id.search_img);
		ImageView delete_img = (ImageView) menuView
				.findViewById(R.id.delete_img);
		final EditText content = (EditText) menuView
				.findViewById(R.id.meg_content);
		content.setText("");
		content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A new keyword starts over at page 1 in the current category, and zixun keeps the
				// keyword so that load-more pages use the same search.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					listview.setPullLoadEnable(true);
					zixun = content.getText().toString().trim();
					data.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					requestListview(id, zixun);
					// 下面的代码的作用是点击搜索时关掉键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		search_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listview.setPullLoadEnable(true);
				zixun = content.getText().toString().trim();
				data.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				requestListview(id, zixun);
				// 下面的代码的作用是点击搜索时关掉键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
				popupWindow.dismiss();
			}
		});
		delete_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This empties only the field and the keyword. The list stays as it is until the
				// next search, refresh or tab click.
				content.setText("");
				zixun = "";
			}
		});
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// The popup opens below the header view, and the translucent background dims the screen
		// behind it.
		popupWindow.showAsDropDown(findViewById(R.id.the_head));
	}

	@Override
	public void onClick(View v) {
		// Tab clicks are ignored while a list request is in flight. isRequest is set in
		// requestListview and cleared only in the finally block of handler.
		if (isRequest) {
			return;
		}
		switch (v.getId()) {
		case R.id.text_left:
			// The selected tab is disabled and given a white background with green text, and the
			// other two are re-enabled in blue. The other two cases mirror this for their own tab.
			text_left.setEnabled(false);
			text_right.setEnabled(true);
			text_center.setEnabled(true);
			text_left.setBackgroundResource(R.drawable.left_white);
			text_left.setTextColor(Color.parseColor("#55a922"));
			text_right.setTextColor(Color.WHITE);
			text_right.setBackgroundResource(R.drawable.right_blue);
			text_center.setTextColor(Color.WHITE);
			text_center.setBackgroundResource(R.drawable.center_blue);
			// 点击后的事件
			id = zixun_id[0];
			zixun = "";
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

			id = zixun_id[1];
			zixun = "";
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

			id = zixun_id[2];
			zixun = "";
			refresh();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A search or refresh sent since: this answer is dropped, and the latest one clears
			// isRequest.
			if (msg.arg1 != requestNumber) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.getString("success").equals("0")) {
					// List rows come under "result", while the category answer uses "data".
					Object object = jsonObject.get("result");
					// 下面是判断jsonArray是否为空
					if (object.toString().equals("null")) {
						commonUtil
								.shortToast(resources
										.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else if (!object.toString().equals("null")
							&& ((JSONArray) object).length() == 0) {
						commonUtil
								.shortToast(resources
										.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else {
						JSONArray jsonArray = ((JSONArray) object);
						int length = jsonArray.length();
						// A full page has 10 rows, the pageSize sent, and fewer rows mean this is
						// the last page. For example, 10 rows keep load-more on, while 7 rows turn
						// it off.
						if (length < 10) {
							listview.setPullLoadEnable(false);
						} else {
							listview.setPullLoadEnable(true);
						}
						for (int i = 0; i < length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject json_object = jsonArray.getJSONObject(i);
							map.put("title", json_object.getString("title"));
							// The escaped line break "&lt;br&gt;" becomes "<br>" before
							// Html.fromHtml runs. A row without "clientContent" gets empty
							// content.
							map.put("content", Html
									.fromHtml((json_object.has("clientContent") ? json_object
											.getString("clientContent") : "")
											.replace("&lt;br&gt;", "<br>")));
							map.put("nid", json_object.getString("newsId"));
							JSONObject jsonObject2 = json_object
									.getJSONObject("paramMap");
							if (jsonObject2.has("imagePaths")) {
								map.put("imagePaths",
										jsonObject2.getString("imagePaths"));
							} else {
								map.put("imagePaths", "");
							}
							data.add(map);
						}
					}
				} else {// 返回码不为0表示拿不到数据
					commonUtil.shortToast(resources
							.getString(R.string.no_data));
					listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources
						.getString(R.string.system_exception));
				listview.setPullLoadEnable(false);
				onLoad();
			} finally {
				// Parse errors pass through here too, so a malformed answer does not leave the
				// tabs locked.
				isRequest = false;
			}
			// After each accepted answer, including an empty one, the adapter is told and the
			// list's refresh and load-more indicators are stopped.
			adapter.notifyDataSetChanged();
			onLoad();
		}
	};

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Pull-to-refresh reloads page 1 of the current category and drops the keyword. Load-more
	 * stays off until handler sees a full page.
	 */
	public void onRefresh() {
		listview.setPullLoadEnable(false);
		page = 1;
		zixun = "";
		data.clear();
		adapter.notifyDataSetChanged();
		requestListview(id, zixun);
	}

	/**
	 * Does the same reset as onRefresh and is used on category changes. It differs in switching
	 * load-more on before the request rather than off.
	 */
	public void refresh() {
		listview.setPullLoadEnable(true);
		listview.setmPullLoading(true);
		page = 1;
		zixun = "";
		data.clear();
		adapter.notifyDataSetChanged();
		requestListview(id, zixun);
	}

	/**
	 * Asks for the next page with the same category and keyword, and handler appends it after the
	 * rows already in data. For example, after pages 1 and 2, page becomes 3.
	 */
	public void onLoadMore() {
		page++;
		requestListview(id, zixun);
	}
}
