/*
 * Shows the newest items as a tappable list. onCreate builds the views and then calls request,
 * which posts getInfomats on a pool thread. The network callback only passes the raw text to
 * handler, so parsing and every view change happen on the main thread. handleMessage refills data,
 * which MainAdapter reads for its rows. Tapping a row opens the video detail screen or the text
 * detail screen with that item's id.
 */
package com.velnelia.android.nctv.green.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.MainBean;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailVedioActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.StringUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

/**
 * 首页：最新资讯列表（getInfomats 第1页，不带 typeCode），“更多分类”进入 ClassifyActivity。
 */
public class MainActivity extends BaseActivity {

	private TextView left, title, more_classify;
	private ListView listview;
	private MainAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Shared by the adapter and the click listener. Only handleMessage changes it, and it replaces
	 * the whole list on each non-empty reply.
	 */
	private List<MainBean> data = new ArrayList<MainBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Created before initView so that the adapter can use it as soon as rows appear.
		asyncImageLoader = new AsyncImageLoader(this);
		initView();
		// Runs after initView because handleMessage calls adapter.notifyDataSetChanged, so the
		// adapter must already exist.
		request();
	}

	private void initView() {
		// Tab content: there is nothing to go back to.
		left = (TextView) findViewById(R.id.left);
		left.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_name);

		more_classify = (TextView) findViewById(R.id.more_classify);
		more_classify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonUtil.startMyActivity(ClassifyActivity.class);
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		adapter = new MainAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MainBean bean = data.get(position);
				Intent intent;
				// A video flag of "1" selects the video detail screen. Any other value, including
				// null, selects the text detail screen.
				if ("1".equals(bean.getIsVedio())) {
					intent = new Intent(MainActivity.this, NCNewsDetailVedioActivity.class);
				} else {
					intent = new Intent(MainActivity.this, NCNewsDetailActivity.class);
				}
				// Both detail screens receive the same title and id extras.
				intent.putExtra("title", "资讯详情");
				intent.putExtra("id", bean.getId());
				startActivity(intent);
			}
		});
	}

	private void request() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getInfomats"));
		params.add(new BasicNameValuePair("page", "1"));
		// Only page 1 is requested, with a page size of 10. Nothing here asks for later pages.
		params.add(new BasicNameValuePair("pageSize", "10"));
		HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {
					@Override
					public void callBack(String result) {
						// The callback runs on a pool thread, so the result is handed to handler
						// instead of touching views here.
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
				// A success value of "0" marks a good reply, and the rows are under result.
				if (jsonObject.getString("success").equals("0")) {
					Object object = jsonObject.get("result");
					// A result of JSON null (whose text is "null") or an empty array shows the
					// no-data toast and keeps the old rows.
					if (object.toString().equals("null")
							|| ((JSONArray) object).length() == 0) {
						commonUtil.shortToast(resources.getString(R.string.no_data));
					} else {
						JSONArray jsonArray = (JSONArray) object;
						// The list is cleared only after the reply proved to be a non-empty array,
						// so a failed or empty reply leaves the previous rows on screen.
						data.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json_object = jsonArray.getJSONObject(i);
							// The argument order must match the MainBean constructor. The server's
							// isVideo key becomes the flag read by getIsVedio. createdTime goes
							// through StringUtil.jsonObjectValue, while the other keys use
							// getString, which throws JSONException if the key is missing.
							data.add(new MainBean(json_object.getString("id"),
									json_object.getString("isVideo"),
									json_object.getString("imgPath"),
									json_object.getString("informatTitle"),
									json_object.getString("viewCount"),
									StringUtil.jsonObjectValue("createdTime", json_object)));
						}
						// Without this call the ListView keeps the old count and rows.
						adapter.notifyDataSetChanged();
					}
				} else {
					commonUtil.shortToast(resources.getString(R.string.no_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
		}
	};

	/**
	 * Rows of item_main_listview. The image view is tagged with its URL so that a late image finds
	 * its row even after the view was reused.
	 */
	private class MainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, and the click listener indexes data by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field below is set each time so that a reused
			// row shows no stale text or icon.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.item_main_listview, null);
			}
			MainBean bean = data.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(bean.getTitle());
			((TextView) convertView.findViewById(R.id.time)).setText(bean.getTime());
			((TextView) convertView.findViewById(R.id.play_count)).setText("浏览：" + bean.getPlay_count());
			((ImageView) convertView.findViewById(R.id.video)).setImageResource(
					"1".equals(bean.getIsVedio()) ? R.drawable.video : R.drawable.tuwen);

			asyncImageLoader.showImage((ImageView) convertView.findViewById(R.id.img),
					ImageCacher.EnumImageType.ZiXun, bean.getImgPath());
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tab content: the tab screen's exit dialog handles back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
