/*
 * Lists the member's shipping addresses and lets the user pick one to return, delete one, or make
 * one the default. onResume empties the list and calls request each time the screen becomes
 * visible, so coming back from the add screen reloads it. request, request_delete and request_set
 * all post to the same URL on a pool thread and tag their replies with what 1, 2 and 3 for the
 * shared handler. A successful delete or default change clears the rows and calls request again.
 * The adapter reports row actions through handler_adapter: what 1 opens the delete confirmation
 * and what 2 sends the default request directly.
 */
package com.velnelia.android.nctv.green.activity.homepage.buy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.adapter.HealthBuyAddressListAdapter;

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

public class HealthBuyAddressListActivity extends BaseActivity {

	private TextView left;
	private TextView title;
	private TextView right;
	private TextView area;
	private ListView listview;
	/**
	 * Shared by reference with the adapter; handler appends one map per address, so the list must
	 * be cleared before each reload or rows would repeat.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private HealthBuyAddressListAdapter adapter;
	private ProgressDialog progressDialog;
	
	private LinearLayout linearlayout_area;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_buy_address_list);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so adapter already exists here; clearing and notifying
		// first empties the visible list while the new load is in flight.
		data.clear();
		adapter.notifyDataSetChanged();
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
		title.setText("管理收货地址");
		right = (TextView) findViewById(R.id.right);
		Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.addid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right.setCompoundDrawables(drawable, null, null, null);  
		right.setText("新增");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonUtil.startMyActivity(HealthBuyAddressActivity.class);
			}

		});
		
		listview  = (ListView)findViewById(R.id.listview);
		// The adapter gets handler_adapter, not handler, so row buttons go through the delete and
		// default paths below.
		adapter = new HealthBuyAddressListAdapter(HealthBuyAddressListActivity.this,data,listview,handler_adapter);
		
		//点击列表项
		listview .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				try {
					Intent intent = new Intent(HealthBuyAddressListActivity.this,HealthBuySettlementActivity.class);
					intent.putExtra("name", data.get(position).get("name").toString());
					intent.putExtra("phone", data.get(position).get("phone").toString());
					intent.putExtra("address", data.get(position).get("address").toString());
					intent.putExtra("region_id", data.get(position).get("region_id").toString());
					intent.putExtra("province_id", data.get(position).get("province_id").toString());
					intent.putExtra("city_id", data.get(position).get("city_id").toString());
					intent.putExtra("addr", data.get(position).get("addr").toString());
					intent.putExtra("zip", data.get(position).get("zip").toString());		
					setResult(200, intent);	
					finish() ;	
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
		});
		listview .setAdapter(adapter);
		
	}
	
	void request(){
		// Only the list load shows its own progress dialog here; delete gets its dialog from
		// dialogDelete, and the default change shows none.
		progressDialog = commonUtil.showProgressDialog("数据加载中...");
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();		
		params.add(new BasicNameValuePair("requestName", "getAddressList"));	
		params.add(new BasicNameValuePair("memberId", user.getMemberId()));
	
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,	new CallBackInterface() {
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}));
	}

	// 删除地址
	void request_delete(String addrId){
		// Sends "delAddress" with only the address id, tagged what 2; the reply is handled by
		// handler case 2.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();		
		params.add(new BasicNameValuePair("requestName", "delAddress"));	
		params.add(new BasicNameValuePair("addrId", addrId));
		
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,	new CallBackInterface() {
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}));
	}
	
	// 设置默认地址
	void request_set(String addrId){
		// Sends "setDefAddr" with the address id and member id, tagged what 3.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();		
		params.add(new BasicNameValuePair("requestName", "setDefAddr"));	
		params.add(new BasicNameValuePair("addrId", addrId));
		params.add(new BasicNameValuePair("memberId", user.getMemberId()));
		
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,	new CallBackInterface() {
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}));
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
        	// Runs for every reply kind; when no dialog was shown, as for a default change, the
        	// null and isShowing checks skip it.
        	if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
			try {
				switch (msg.what) {
				case 1://地址列表
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if(jsonObject.getString("result").equals("1")){
						Object object = jsonObject.get("data");
						// An org.json null value prints as "null", so JSON null, an empty string
						// or an empty array all fall to the no_data toast instead of adding rows.
						if(object!=null && !object.toString().equals("") && !object.toString().equals("null") && !(((JSONArray)object).length()==0)){
							JSONArray jsonArray = (JSONArray)object;
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json_object = jsonArray.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", json_object.getString("name"));
								map.put("phone", json_object.getString("mobile"));
								map.put("addr_id", json_object.getString("addr_id"));
								String province = json_object.getString("province");
								String city = json_object.getString("city");
								String region = json_object.getString("region");
								String addr = json_object.getString("addr");
								map.put("province", province);
								map.put("city", city);
								map.put("region", region);
								map.put("addr", addr);
								map.put("city_id",  json_object.getString("city_id")); 
								map.put("province_id", json_object.getString("province_id"));
								map.put("region_id", json_object.getString("region_id"));
								// Joined display text, e.g. "A", "B", "C" and "12 Road" give "A B
								// C 12 Road"; province, city and region are also kept separately
								// for other screens.
								map.put("address", province + " " + city + " " + region + " " + addr);
								map.put("zip", json_object.getString("zip"));
								map.put("def_addr",json_object.getString("def_addr"));
								data.add(map);
							}					
							adapter.notifyDataSetChanged();
						}else{
							commonUtil.shortToast(resources.getString(R.string.no_data));
						}
					}else{
						commonUtil.shortToast(resources.getString(R.string.no_data));
					}	
					break;
				case 2://删除地址
					JSONObject json_object = new JSONObject(msg.obj.toString());
					// On success the rows are cleared and reloaded from the server, and request
					// shows its own loading dialog for the reload.
					if(json_object.getString("result").equals("1")){
						commonUtil.shortToast(json_object.getString("message"));
						data.clear();
						adapter.notifyDataSetChanged();
						request();
					}else if(json_object.getString("result").equals("0")){
						commonUtil.shortToast(json_object.getString("message"));
					}else{
						commonUtil.shortToast(resources.getString(R.string.no_data));
					}	
					break;
				case 3://设置默认地址
					JSONObject jo = new JSONObject(msg.obj.toString());
					if(jo.getString("result").equals("1")){
						commonUtil.shortToast(jo.getString("message"));
						data.clear();
						adapter.notifyDataSetChanged();
						request();
					}else if(jo.getString("result").equals("0")){
						commonUtil.shortToast(jo.getString("message"));
					}else{
						commonUtil.shortToast(resources.getString(R.string.no_data));
					}	
					break;
				} 
			} catch (JSONException e) {
 				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
		};
	};
	
	// for adapter
	private Handler handler_adapter = new Handler() {

        // msg.obj is read as the address id in both cases; the delete case asks for confirmation
        // first, while case 2 posts right away.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1://删除地址
					dialogDelete(msg.obj.toString());
					break;
				case 2://设置默认地址
					request_set(msg.obj.toString());
					break;
				}
			} catch (Exception e) {
				e.printStackTrace(); 
                commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
        }
    };

	//弹出提示框
    public void dialogDelete(String addrId) {
		// Builds a custom dialog from my_dialog; only the confirm button leads to a request.
		Dialog builder = new Dialog(this, R.style.dialog);
		builder.setContentView(R.layout.my_dialog);
		final TextView title = (TextView) builder.findViewById(R.id.dialog_title);
		final TextView content = (TextView) builder.findViewById(R.id.dialog_content);
		title.setText("提醒");
		content.setText("您确认删除该地址吗?");
		
		final Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
		Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);	
		
		confirm_btn.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Disabling before dismissing stops a quick second tap from sending a
						// second delete for the same id.
						confirm_btn.setEnabled(false);
						builder.dismiss();
						progressDialog = commonUtil.showProgressDialog("正在删除...");
						request_delete(addrId);
					}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		// Touching outside acts like cancel: the dialog closes and nothing is sent.
		builder.setCanceledOnTouchOutside(true);			//点击空白区域可以取消dialog
		builder.show();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
		case 200:
			if(data!=null){
				area.setText(data.getStringExtra("area"));	
			}
			break;
		}
	}
	
}
