/*
 * Shows one category's news as a paged list with pull-to-refresh, load-more and a title search,
 * and opens a detail screen for a tapped row. onCreate reads the category from the launching
 * intent, builds the views and sends the first request. request posts the category, page, page
 * size 10 and any search title on a pool thread, and its callback hands the raw answer, tagged
 * with its request number, to handler. handler appends parsed rows to data, so refresh and search
 * clear data and reset page to 1 before requesting, while load-more only advances page.
 */
package com.velnelia.android.nctv.green.activity.homepage;

import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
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

public class NCNewsActivity extends BaseActivity implements IXListViewListener,OnClickListener {

	private XListView listview;
	/**
	 * Page number sent with the next request: it starts at 1, refresh and search reset it to 1,
	 * and each load-more raises it by one.
	 */
	private int page=1;
	/**
	 * Rows shown by the adapter, one map per item keyed by the JSON field names. It is cleared in
	 * place and never reassigned.
	 */
	private List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
	private NCNewsListAdapter adapter;
	private ClassifyBean classifyBean;
	private TextView left,title,right;
	
	/**
	 * Search text sent as informatTitle. Empty means no filter, and refresh resets it to empty.
	 */
	private String informatTitle = "";
	/** Number of the latest request. An answer to an older one comes late and is dropped. */
	private int requestNumber = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nc_news);
		Intent intent =  getIntent();
		// classifyBean is set only when all three extras are present, and initView and request
		// both read it.
		if (intent != null && intent.hasExtra("id") && intent.hasExtra("name")&&intent.hasExtra("isVedio")) {
			classifyBean = new ClassifyBean(intent.getStringExtra("id"), intent.getStringExtra("name"),intent.getStringExtra("isVedio"));
		}
		initView();
		request();
	}
	
	private void request() {
		// Each call takes a new number, which the callback captures, so handler can tell whether
		// an answer belongs to the latest request. For example, if a load-more is in flight as
		// request 3 and a search starts request 4, the late answer tagged 3 is dropped.
		final int number = ++requestNumber;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getInfomats"));
		params.add(new BasicNameValuePair("typeCode", classifyBean.getId()));
		   params.add(new       BasicNameValuePair("page",       String.valueOf(page)));
		    params.add(new BasicNameValuePair("pageSize", "10"));
			// The title filter is sent only when non-empty, so a cleared search asks for the whole
			// category.
			if(!TextUtils.isEmpty(informatTitle)) {
				params.add(new BasicNameValuePair("informatTitle", informatTitle));
			}
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {
					@Override
					public void callBack(String result) {
						// The callback runs on a pool thread, so the answer goes through handler,
						// which processes it on the thread that created it, where the views can be
						// touched.
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.arg1 = number;
						handler.sendMessage(msg);
					}
				}));
	}

	/**
	 * Parses one page. Rows are appended, never replaced, so every path that restarts at page 1
	 * clears data first, and an answer to an older request is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For a stale answer, the rows and the list indicators stay as they are.
			if (msg.arg1 != requestNumber) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// Only success "0" is parsed. Any other value, a null result or an empty array
				// shows the no-data toast and turns load-more off.
				if (jsonObject.getString("success").equals("0")) {
					Object object = jsonObject.get("result");
					if (object.toString().equals("null")) {
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
						listview.setPullLoadEnable(false);
					} else {
						if (object.toString().equals("null")
								|| ((JSONArray) object).length() == 0) {
							commonUtil.shortToast(resources
									.getString(R.string.no_data));
							listview.setPullLoadEnable(false);
						} else {
							JSONArray jsonArray = (JSONArray) object;
							int size = jsonArray.length();
							// A short page marks the end. With page size 10, an answer of 7 rows
							// turns load-more off, while exactly 10 rows keeps it on even if no
							// further rows exist.
							if (size < 10) {
								listview.setPullLoadEnable(false);
							}else {
								listview.setPullLoadEnable(true);
							}
							for (int i = 0; i < size; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject json_object = jsonArray
										.getJSONObject(i);
								map.put("imgPath",
										json_object.getString("imgPath"));
								map.put("informatId",
										json_object.getString("informatId"));
								map.put("id", json_object.getString("id"));
								map.put("informatTitle",
										json_object.getString("informatTitle"));
								// createdTime goes through StringUtil.jsonObjectValue, while every
								// other field uses getString. getString throws JSONException for
								// an absent field, which lands in the catch below with the earlier
								// rows already added.
								map.put("createdTime", StringUtil.jsonObjectValue("createdTime", json_object));
								map.put("isPicture",
										json_object.getString("isPicture"));
								map.put("isVideo",
										json_object.getString("isVideo"));
								map.put("viewCount",
										json_object.getString("viewCount"));
								data.add(map);
							}
						}
					}
				} else {
					commonUtil.shortToast(resources
							.getString(R.string.no_data));
					listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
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
    * Shows a full-screen search popup below the header. Pressing Enter or tapping the search icon
    * restarts the list at page 1 filtered by the typed title.
    */
   void popupWindow(){
	    LayoutInflater layoutInflater  
	    = LayoutInflater.from(this);  
	    View view = layoutInflater.inflate(R.layout.search, null);  
	    // The true flag makes the popup focusable so the EditText can take the keyboard.
	    final PopupWindow popupWindow=new PopupWindow(view,
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                true 
	           );
	     
	    ImageView search_img = (ImageView) view.findViewById(R.id.search_img);
	    ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);
	    final EditText content=(EditText) view.findViewById(R.id.meg_content);
	    content.setText("");   
	    // Any Enter key event starts the search. Other keys return false, so the EditText still
	    // handles them.
	    OnKeyListener onKey = new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					listview.setPullLoadEnable(true);
					// Clearing data and resetting page before request keeps the new results from
					// being appended to the old ones.
					data.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					informatTitle = content.getText().toString().trim();
					request();
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			        imm.hideSoftInputFromWindow(content.getWindowToken(), 0); 
			        popupWindow.dismiss();
					return true;
				}
				return false;
			}
		};
		content.setOnKeyListener(onKey);
	    // Runs the same steps as the Enter key, for a tap on the search icon.
	    search_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listview.setPullLoadEnable(true);
				data.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				informatTitle = content.getText().toString().trim();
				request();
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(content.getWindowToken(), 0); 
		        popupWindow.dismiss();
		       
			}

		});
	    delete_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only the field and the stored title. No request is sent, so the list
				// keeps its current results until the next search or refresh.
				content.setText("");
				informatTitle = "";
			}
		});
		
	    // The semi-transparent background, together with outside-touchable, lets a touch outside
	    // the popup dismiss it.
	    popupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setFocusable(true);
	    popupWindow.showAsDropDown(findViewById(R.id.the_head));
   }
	/**
	 * Wires the header's back and search buttons, plus the list's item click, listener and
	 * adapter. The title reads classifyBean, so this must run after onCreate sets it.
	 */
	private void initView(){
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
		Drawable searchIco = getBaseContext().getResources().getDrawable(
			     R.drawable.search);
			searchIco.setBounds(0, 0, searchIco.getMinimumWidth(),
			     searchIco.getMinimumHeight());
			right.setCompoundDrawables(searchIco, null, null, null);
			
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow();

			}
		});
		right.setText("搜索");
		listview = (XListView) findViewById(R.id.listview);
		adapter = new NCNewsListAdapter(this, data,listview);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// List positions are one ahead of data indices: position 0 is skipped, and
					// position 1 opens data index 0.
					if(position>0){
						String isvedio = data.get(position-1).get("isVideo").toString();
						// isVideo "1" opens the video detail screen, and any other value opens the
						// text detail screen. Both get the item id and a title built from the
						// category name.
						if("1".equals(isvedio)){
							 	Intent intent = new Intent(NCNewsActivity.this, NCNewsDetailVedioActivity.class);
								intent.putExtra("title", classifyBean.getName()+"详情");
								intent.putExtra("id", data.get(position-1).get("id").toString()); 
				                startActivity(intent);
						}else{
							 	Intent intent = new Intent(NCNewsActivity.this, NCNewsDetailActivity.class);
								intent.putExtra("title", classifyBean.getName()+"详情");
								intent.putExtra("id", data.get(position-1).get("id").toString()); 
				                startActivity(intent);
						}
					}
				} catch (Exception e) {
					// Any failure here, such as a missing key, is printed and the tap is ignored.
					e.printStackTrace();
				}
			}
		});
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setAdapter(adapter);
	}
	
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
		}
	}
	
	
	/**
	 * Ends both the refresh and load-more animations and sets the refresh-time label. It is called
	 * after every processed answer.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// Refresh also drops the search title, so it reloads the whole category from page 1.
		// Load-more stays off until a full page in the answer turns it back on.
		informatTitle = "";
		listview.setPullLoadEnable(false);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request();
	}
	@Override
	public void onLoadMore() {
		// page is raised before the request, so the answer is appended as the next page after the
		// rows already shown.
		page++;
		request();
	}
}
