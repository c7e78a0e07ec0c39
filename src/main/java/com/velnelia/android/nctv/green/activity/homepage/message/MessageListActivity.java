/*
 * Lists the top-level item types from the server and opens the item list for the chosen type.
 * onCreate binds the list to an adapter over data, then posts a getItemTypes request with
 * supTypeId 0 on a pool thread. The reply is passed to handler on the main thread, which turns
 * each array element into a row map, appends it to data and notifies the adapter. Tapping a row
 * starts MessageMartListActivity with that row's type code.
 */
package com.velnelia.android.nctv.green.activity.homepage.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.adapter.MessageListAdapter;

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

public class MessageListActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView left, title;
	private ListView listview;
	private MessageListAdapter adapter;
	/**
	 * One map per type, with keys imgPath, title and code; filled only by handler and read by the
	 * adapter and the item click listener.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initView();
		request();
	}
	
	/**
	 * The callback only forwards the raw reply text to handler, which does all parsing and view
	 * updates on the main thread.
	 */
	private void request(){
		List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
    	
    	dataList.add(new BasicNameValuePair("requestName", "getItemTypes"));
    	dataList.add(new BasicNameValuePair("supTypeId", "0"));
    	
    	HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, dataList);
    	
    	ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface(){

			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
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
		
		listview = (ListView) findViewById(R.id.listview);
		
		adapter = new MessageListAdapter(this, data);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A missing row or a row without code throws inside the try, is printed, and no
				// screen is started.
				try{
					Intent intent = new Intent(MessageListActivity.this, MessageMartListActivity.class);
					intent.putExtra("code", data.get(position).get("code").toString());
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
		listview.setAdapter(adapter);
				
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		}
	}
	
	/**
	 * Created on the main thread, so replies are handled there; msg.obj is the reply text.
	 */
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if(jsonObject.getString("success").equals("0")){
				    Object object=	jsonObject.get("data");
				    // A data value that prints as null and, below, an array with no elements both
				    // end in the no-data toast and add no rows.
				    if(object.toString().equals("null")){
				    	commonUtil.shortToast(resources.getString(R.string.no_data));
				    }else{
				    	if(!object.toString().equals("null") && ((JSONArray)object).length() == 0){
							commonUtil.shortToast(resources.getString(R.string.no_data));
						}else{
				    	JSONArray jsonArray=  (JSONArray)object;
				    	int length = jsonArray.length(); 
				    	for (int i = 0; i < length; i++) {
				    		Map<String, Object> map = new HashMap<String, Object>();
							JSONObject json_object = jsonArray.getJSONObject(i);
							// For example an element with typeImg a.png, typeName Seeds and
							// typeCode S1 becomes a row with imgPath a.png, title Seeds and code
							// S1.
							map.put("imgPath", json_object.getString("typeImg"));
							map.put("title", json_object.getString("typeName"));
							map.put("code", json_object.getString("typeCode"));
								
							data.add(map);
				    	}
				    	adapter.notifyDataSetChanged();
						}
				    }
				}else{
					// A non-zero success field shows the no-data toast, while a parse failure
					// below shows the system-exception one.
					commonUtil.shortToast(resources.getString(R.string.no_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
    	}
    };
	
}
