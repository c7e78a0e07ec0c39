/*
 * Searches news items by title on the server at ConstantUtil.IP and shows the results ten per page
 * in a pull-to-refresh list. A new search, from Enter or the search icon, and a refresh both clear
 * the rows, reset page to 1 and send a request; load-more raises page and appends. Each request
 * carries a number, and the handler drops answers whose number is not the latest. Tapping a row
 * opens the video or plain detail screen, depending on its isVideo flag.
 */
package com.velnelia.android.nctv.green.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

public class SearchActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private TextView left;
	private TextView title;
	private TextView right;
	private EditText content;
	private RelativeLayout the_head;
	private ImageView search_img;
	private ImageView delete_img;
	private XListView listview;
	private NCNewsListAdapter adapter;
	/**
	 * A 1-based page number sent with pageSize 10.
	 */
	private int page = 1;
	/**
	 * Shared with NCNewsListAdapter. The handler appends to it, while searches and refreshes clear
	 * it.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * The last submitted title filter. It is kept across load-more, so further pages belong to the
	 * same search.
	 */
	private String informatTitle = "";
	/** Number of the latest request. An answer to an older one comes late and is dropped. */
	private int requestNumber = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}
	
	private void request() {
		// Pre-increment gives each request a fresh number, which the callback captures as final.
		final int number = ++requestNumber;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getInfomats"));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("pageSize", "10"));
		// With an empty filter, the request carries no informatTitle parameter at all.
		if(!TextUtils.isEmpty(informatTitle)) {
			params.add(new BasicNameValuePair("informatTitle", informatTitle));
		}
		String url = ConstantUtil.IP;
		HttpPost httpPost= FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				// Carries the request number to the handler for the staleness check.
				msg.arg1 = number;
				handler.sendMessage(msg);
			}
		}));
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Two quick searches get numbers 1 and 2. If answer 1 arrives after requestNumber is
			// 2, it is dropped with no toast, no list change and no onLoad.
			if (msg.arg1 != requestNumber) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if(jsonObject.getString("success").equals("0")) {
					// The rows sit under "result", not "data".
					Object object = jsonObject.get("result");
					if(object.toString().equals("null")) {
						commonUtil.shortToast(resources.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					}else if(object.toString().equals("null") || ((JSONArray)object).length() == 0) {
						commonUtil.shortToast(resources.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					}else {
						JSONArray result = (JSONArray) object;
						int length = result.length();
						// Fewer than 10 rows means the last page. For example, 7 rows turn
						// load-more off, while exactly 10 leave it on even if no page follows.
						if(length < 10) {
							listview.setPullLoadEnable(false);
						}else {
							listview.setPullLoadEnable(true);
						}
						/**
						 * imgPath,informatId,informatTitle,createdTime
						 */
						for(int i=0; i<length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = result.getJSONObject(i);
							// getString throws JSONException when a key is missing. That ends in
							// the catch below, which disables load-more, so one bad row ends the
							// page there.
							map.put("imgPath", jsonObject2.getString("imgPath"));
							map.put("informatId", jsonObject2.getString("informatId"));
							map.put("id", jsonObject2.getString("id"));
							map.put("informatTitle", jsonObject2.getString("informatTitle"));
							map.put("createdTime", StringUtil.jsonObjectValue("createdTime", jsonObject2));
							map.put("isPicture", jsonObject2.getString("isPicture"));
							map.put("isVideo", jsonObject2.getString("isVideo"));
							map.put("viewCount", jsonObject2.getString("viewCount"));
							// Rows are appended. A new search or refresh clears data and resets
							// page first, and the older answer is dropped, so page 1 never mixes
							// with older results.
							data.add(map);
						}
					}
				}else {
					commonUtil.shortToast(resources.getString(R.string.no_data));
					listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
				listview.setPullLoadEnable(false);
			} finally {
				// Shows the rows added so far and stops the pull-to-refresh header and the
				// load-more footer, whatever the answer.
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}
	};

	
	//弹出窗口
	void popupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.search, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ImageView search_img = (ImageView) view.findViewById(R.id.search_img);
		ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);
		final EditText content = (EditText) view.findViewById(R.id.meg_content);
		content.setText("");
		View.OnKeyListener onKey = new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            //输入回车键，触发搜索事件
	            if (keyCode == KeyEvent.KEYCODE_ENTER) {
	            	listview.setPullLoadEnable(true);
	    			data.clear();
	    			adapter.notifyDataSetChanged();
	    			page = 1;
	    			informatTitle = content.getText().toString().trim();
	    			request();
	    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0); //强制隐藏键盘
					popupWindow.dismiss();
					return true;
	            }
	            return false;
	        }
	    };
	    content.setOnKeyListener(onKey);
		search_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listview.setPullLoadEnable(true);
    			data.clear();
    			adapter.notifyDataSetChanged();
    			page = 1;
    			informatTitle = content.getText().toString().trim();
    			request();
    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(content.getWindowToken(), 0); //强制隐藏键盘
				popupWindow.dismiss();
			}
		});
		delete_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content.setText("");
				informatTitle = "";
			}
		});
		// 设置PopupWindow属性
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 显示PopupWindow窗口
		popupWindow.showAsDropDown(the_head);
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
		title.setText("搜索");
		
		listview = (XListView) findViewById(R.id.listview);
		adapter = new NCNewsListAdapter(this, data, listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//因为listview的head会占一个位置，所以position需要减1
				if(position > 0) {
					try {
						String isVideo = data.get(position-1).get("isVideo").toString();
						// "1" opens the video detail screen. Any other value opens the plain one.
						// Both pass the row's "id", not its informatId.
						if("1".equals(isVideo)) {
							Intent intent = new Intent(SearchActivity.this, NCNewsDetailVedioActivity.class);
							intent.putExtra("title", "搜索详情");
							intent.putExtra("id", data.get(position-1).get("id").toString());
							startActivity(intent);
						}else {
							Intent intent = new Intent(SearchActivity.this, NCNewsDetailActivity.class);
							intent.putExtra("title", "搜索详情");
							intent.putExtra("id", data.get(position-1).get("id").toString());
							startActivity(intent);
						}
					} catch (Exception e) {
						// A row without isVideo or id fails here, and the tap does nothing.
						e.printStackTrace();
					}
				}
			}
		});
		listview.setXListViewListener(this);
		// Off until an answer of 10 rows turns it on.
		listview.setPullLoadEnable(false);
		listview.setAdapter(adapter);
		
		
		search_img = (ImageView) findViewById(R.id.search_img);
		delete_img = (ImageView) findViewById(R.id.delete_img);
		content = (EditText) findViewById(R.id.meg_content);
		View.OnKeyListener onKey = new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            //输入回车键，触发搜索事件
	            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
	            	// Turned on before the request. The handler turns it off if the page comes
	            	// back short or empty.
	            	listview.setPullLoadEnable(true);
	    			// Cleared and redrawn before the request, so old rows vanish at once instead
	    			// of mixing with page 1.
	    			data.clear();
	    			adapter.notifyDataSetChanged();
	    			page = 1;
	    			informatTitle = content.getText().toString().trim();
	    			request();
	    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0); //强制隐藏键盘
	            	// Consumes Enter so the field does not also handle it.
	            	return true;
	            }
	            return false;
	        }
	    };
	    content.setOnKeyListener(onKey);
		// Same steps as the Enter key.
		search_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listview.setPullLoadEnable(true);
    			data.clear();
    			adapter.notifyDataSetChanged();
    			page = 1;
    			informatTitle = content.getText().toString().trim();
    			request();
    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(content.getWindowToken(), 0); //强制隐藏键盘
			}
		});
		delete_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the text and the filter but starts no search, so the shown rows stay
				// until the next search or refresh.
				content.setText("");
				informatTitle = "";
			}
		});
	}
	
	//加载数据
	private void loadListViewData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.cjh);
		map.put("title", "省农林委参加第12届中国国际农产品交流会");
		map.put("time", "时长4:33分");
		data.add(map);
		
		//让ListView加载完成   
		onLoad();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * 完成ListView加载   
	 */
	private void onLoad() {
		// Stops both the header and the footer, since the same handler serves refresh and
		// load-more.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// Load-more stays off until the page-1 answer decides it.
		listview.setPullLoadEnable(false);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request();
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page with the unchanged informatTitle, and the rows are appended. A
		// refresh or search started meanwhile raises requestNumber, so this answer is then
		// dropped.
		page++;
		request();
	}
}
