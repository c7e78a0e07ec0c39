/*
 * Shows a paged list of items of one type code, ten per page, with a title search, pull to refresh
 * and load more. Each load sets page and informatTitle and calls request, which numbers the
 * request and posts it on a pool thread. The handler drops any reply whose number is not the
 * latest, appends the rows to data and then notifies the adapter and ends the list's indicators.
 * Search and refresh clear data and restart at page 1, while load more only raises page, so each
 * page's rows are appended after those already shown.
 */
package com.velnelia.android.nctv.green.activity.homepage.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.adapter.MessageMartListAdapter;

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

public class MessageMartListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener{
	
	private TextView left, title;
	private XListView listview;
	private MessageMartListAdapter adapter;
	/**
	 * Page sent with the next request; starts at 1, is reset to 1 by search and refresh and is
	 * raised by one for each load more.
	 */
	private int page = 1;
	/**
	 * Type code from the "code" extra, sent as typeCode with every request.
	 */
	private String code;
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private ImageView search_img;
	private ImageView delete_img;
	private EditText content;
	/**
	 * Title filter; sent only when not empty, so an empty value lists all items of the type.
	 */
	private String informatTitle = "";
	/** Number of the latest request. An answer to an older one comes late and is dropped. */
	private int requestNumber = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_mart_list);
		code = getIntent().getStringExtra("code");
		initView();
		request();
	}
	
	private void request(){
		// The number is taken before sending and comes back in msg.arg1. For example, a load more
		// for page 2 goes out as number 2 and a search then goes out as number 3; if the page 2
		// reply arrives after the search, its arg1 of 2 no longer matches and its rows are not
		// mixed into the search results.
		final int number = ++requestNumber;
		List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
    	
    	dataList.add(new BasicNameValuePair("requestName", "getItemReleaseInfos"));
    	dataList.add(new BasicNameValuePair("typeCode", code));
    	dataList.add(new BasicNameValuePair("page", String.valueOf(page)));
    	// The page size of 10 is matched by the handler's length < 10 check that turns load more
    	// off.
    	dataList.add(new BasicNameValuePair("pageSize", "10"));
    	if(!TextUtils.isEmpty(informatTitle)){
    		dataList.add(new BasicNameValuePair("title", informatTitle));
    	}
    	
    	HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, dataList);
    	
    	ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface(){

			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.arg1 = number;
				handler.sendMessage(msg);
			}
    	}));
	}

	private void initView(){
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setText("农资信息");
		
		listview = (XListView) findViewById(R.id.listview);
		
		adapter = new MessageMartListAdapter(this, data, listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				  // position 0 is the list header
				  if(position>0){
					   try{
						Intent intent = new Intent(MessageMartListActivity.this, MessageInfoActivity.class);
						// With the row at position 0 skipped, list position 3 reads data index 2.
						intent.putExtra("itemId", data.get(position-1).get("itemId").toString());
						startActivity(intent);
					   }catch(Exception e){
						e.printStackTrace();
					   }
				  }
			}
		});
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setAdapter(adapter);
		
		search_img = (ImageView) findViewById(R.id.search_img);
		delete_img = (ImageView) findViewById(R.id.delete_img);
		content = (EditText) findViewById(R.id.meg_content);
		View.OnKeyListener onKey = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Handles only the Enter key-down and returns true to consume it; other keys go on
				// to the text field.
				if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					listview.setPullLoadEnable(true);
					// Rows are cleared and page reset before request, so the first page of the new
					// search replaces the old list rather than being appended to it.
					data.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					informatTitle = content.getText().toString().trim();
					request();
					flag = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
				}
				return flag;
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
			}
		});
		
		delete_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the box and the filter without sending a request; the current list stays
				// until the next search, refresh or load more.
				content.setText("");
				informatTitle = "";
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		}
	}
	
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Returns before the try, so the finally block does not run for a stale reply; data
    		// and the indicators are left to the reply of the latest request.
    		if (msg.arg1 != requestNumber) {
    			return;
    		}
    		try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if(jsonObject.getString("success").equals("0")){
				    // Rows come under result here; a null or empty value shows the no-data toast
				    // and turns load more off.
				    Object object=	jsonObject.get("result");
				    if(object.toString().equals("null")){
				    	commonUtil.shortToast(resources.getString(R.string.no_data));
				    	listview.setPullLoadEnable(false);
				    }else{
				    	if(!object.toString().equals("null") && ((JSONArray)object).length() == 0){
							commonUtil.shortToast(resources.getString(R.string.no_data));
							listview.setPullLoadEnable(false);
						}else{
				    	JSONArray jsonArray=  (JSONArray)object;
				    	int length = jsonArray.length(); 
				    	// A full page of 10 may have more behind it, so load more stays on; a
				    	// reply of 7 rows is taken as the last page and turns it off.
				    	if(length < 10){
				    		listview.setPullLoadEnable(false);
				    	}else{
				    		listview.setPullLoadEnable(true);
				    	}
				    	for (int i = 0; i < length; i++) {
				    		Map<String, Object> map = new HashMap<String, Object>();
							JSONObject json_object = jsonArray.getJSONObject(i);
							map.put("title", json_object.getString("title"));
							map.put("price", json_object.getString("price"));
							map.put("itemId", json_object.getString("itemId"));
							// A missing paramMap throws JSONException into the catch below; rows
							// added before it stay in data and are shown by the finally block.
							JSONObject json_info_object = json_object.getJSONObject("paramMap");
							if(json_info_object != null){
								// The place joins the four names with single spaces; provinceName
								// A, cityName B, countyName C and roadName D give "A B C D".
								map.put("place", json_info_object.getString("provinceName") + " " +
										json_info_object.getString("cityName") + " " + json_info_object.getString("countyName")
										+ " " + json_info_object.getString("roadName"));
								map.put("imgPath", json_info_object.getString("imgPath"));
							}
							data.add(map);
				    	}
						}
				    }
				}else{
					commonUtil.shortToast(resources.getString(R.string.no_data));
					listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
				// After a parse failure load more is off, so further pages are only requested once
				// a search turns it back on or a refresh's reply does.
				listview.setPullLoadEnable(false);
			} finally {
				// Shows the rows added so far and ends the refresh and load-more indicators,
				// whatever the answer.
				adapter.notifyDataSetChanged();
				onLoad();
			}
    	}
    };
    
    /**
     * Ends both the refresh and load-more indicators and sets the last-refresh label to a fixed
     * text.
     */
    private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// A refresh drops the title filter but leaves the search box text as typed; load more
		// stays off until the reply shows a full page.
		informatTitle = "";
		listview.setPullLoadEnable(false);
		page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		request();
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page with the current filter; the handler appends its rows after those
		// already shown.
		page++;
		request();
	}
	
}
