/*
 * Shows a form that either creates a new shipping address or edits an existing one, depending on
 * whether the launching intent carries an "addr_id" extra. initView fills the fields from that
 * intent and wires three buttons: back, save and the area row. The area row opens
 * HealthBuyAreaActivity, and onActivityResult stores the chosen province, city and region ids in
 * fields. The save button checks the input and the logged-in member, then calls request, which
 * posts on a thread-pool thread. The raw reply is passed to handler, which closes the progress
 * dialog and acts on the JSON "result" value.
 */
package com.velnelia.android.nctv.green.activity.homepage.buy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

import util.ConstantUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class HealthBuyAddressActivity extends BaseActivity {

	private TextView left;
	private TextView title;
	private TextView right;
	private TextView area;
	private EditText name;
	private EditText phone;
	private EditText postcode;
	private EditText address;
	
	/**
	 * Region ids sent by request. In edit mode they are copied from the intent, and any area pick
	 * replaces them; for a new address they stay empty until an area is picked.
	 */
	private String proviceId = "";
	private String cityId = "";
	private String quId = "";
	/**
	 * An empty addr_id makes request send "addAddress" without an "addrId"; a non-empty one sends
	 * "editAddress" plus the id.
	 */
	private	String addr_id = "";			
	private	String address_text = "";		
	private	String name_text = "";				
	private	String phone_text = "";		
	private	String postcode_text = "";			
	private	String area_text = "";					
	/**
	 * Sent unchanged as "isDef"; it is "0" for a new address and the "def_addr" extra when
	 * editing.
	 */
	private String isDef = "0";
	
	private LinearLayout linearlayout_area;
	

	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_buy_address);
		initView();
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
		Intent intent = getIntent();		
		if(intent.getStringExtra("addr_id") == null){
			title.setText("新建收货地址");
		}else{
			title.setText("管理收货地址");

			addr_id = intent.getStringExtra("addr_id");
			proviceId = intent.getStringExtra("province_id");
			cityId = intent.getStringExtra("city_id");
			quId = intent.getStringExtra("region_id");
			name_text = intent.getStringExtra("name");
			phone_text = intent.getStringExtra("phone");
			postcode_text = intent.getStringExtra("zip");
			
			// The three area names are joined by single spaces, e.g. province "A", city "B" and
			// region "C" display as "A B C".
			area_text = intent.getStringExtra("province") + " " + intent.getStringExtra("city") + " " + intent.getStringExtra("region");
			address_text = intent.getStringExtra("addr");
			
			isDef = intent.getStringExtra("def_addr");
		}
		
		name = (EditText) findViewById(R.id.name);
		name.setText(name_text);
		phone = (EditText) findViewById(R.id.phone);
		phone.setText(phone_text);
		postcode = (EditText) findViewById(R.id.postcode);
		postcode.setText(postcode_text);
		address = (EditText) findViewById(R.id.ppname);
		address.setText(address_text);
		
		area = (TextView) findViewById(R.id.area);
		area.setText(area_text);
		
		right = (TextView) findViewById(R.id.right);
		Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.cotid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right.setCompoundDrawables(drawable, null, null, null);  
		right.setText("保存");
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Values are read again at click time and stored in fields, because request builds
				// its parameters from these fields rather than from the views.
				name_text = name.getText().toString().trim();
				phone_text = phone.getText().toString().trim();
				postcode_text = postcode.getText().toString().trim();
				address_text = address.getText().toString().trim();
				area_text = area.getText().toString();
				
				// Only the first failed check shows a toast. Phone must be exactly 11 characters
				// and postcode exactly 6; only length is checked, so "123456" passes the postcode
				// test and "1380000000" (10 characters) fails the phone test. The area selection
				// is not checked here.
				if(name_text.equals("")){
					commonUtil.shortToast("收货人不能为空");
				}else if(phone_text.equals("")){
					commonUtil.shortToast("手机号码不能为空");
				}else if (phone_text.length() != 11) {
					commonUtil.shortToast("手机号码不合法");
				}else if(postcode_text.equals("")){
					commonUtil.shortToast("邮编不能为空");
				}else if (postcode_text.length() != 6) {
					commonUtil.shortToast("邮编号码不合法");
				}else if(address_text.equals("")){
					commonUtil.shortToast("详细地址不能为空");
				}else{
					// The inherited user field is refreshed from the session; an empty memberId
					// opens the login screen instead of submitting, and request later reads this
					// same user.
					user = new UserSession(HealthBuyAddressActivity.this).getUser();			
					if(TextUtils.isEmpty(user.getMemberId())){					
						commonUtil.startMyActivity(LoginActivity.class);
					}else{
						// The dialog is kept in a field so handler can dismiss it once the reply
						// arrives.
						progressDialog = commonUtil.showProgressDialog("正在提交，请稍后...");
						request();
					}
				}
			}
		});
		
		linearlayout_area = (LinearLayout) findViewById(R.id.linearlayout_area);
		linearlayout_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthBuyAddressActivity.this,HealthBuyAreaActivity.class);
				// onActivityResult switches on the result code, not this request code 200.
				startActivityForResult(intent, 200);
			}

		});
		
	}
	
	/**
	 * Builds the POST parameters from the fields set at save time and runs the request on
	 * ThreadPoolUtils; the callback only forwards the raw reply string to handler as msg.obj.
	 */
	void request(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if(TextUtils.isEmpty(addr_id)){//参数addrId，如果是新增的时候不要传，修改的时候必须传到后台
			params.add(new BasicNameValuePair("requestName", "addAddress"));
		}else{
			params.add(new BasicNameValuePair("requestName", "editAddress"));	
			params.add(new BasicNameValuePair("addrId", addr_id));
		}
		params.add(new BasicNameValuePair("memberId", user.getMemberId()));
		params.add(new BasicNameValuePair("shipName", name_text));
		params.add(new BasicNameValuePair("shipMobile", phone_text));
		params.add(new BasicNameValuePair("provice", proviceId));
		params.add(new BasicNameValuePair("city", cityId));
		params.add(new BasicNameValuePair("region", quId));
		params.add(new BasicNameValuePair("shipAddr", address_text));
		params.add(new BasicNameValuePair("shipZip", postcode_text));
		params.add(new BasicNameValuePair("isDef", isDef));
		
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,	new CallBackInterface() {
			public void callBack(String result) {
				// Sending through handler moves the reply from the pool thread to the looper
				// thread handler was created on, where the views and toasts are touched.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}));
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
        	// Closed before parsing so the dialog goes away whatever the reply contains.
        	if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
			
			try {
				
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				
				// "1" shows the server message and finishes back to the previous screen, "0" shows
				// the message and stays for correction, and any other value shows no_data. A
				// non-JSON reply or a missing "result" key throws JSONException and shows
				// system_exception.
				if(jsonObject.getString("result").equals("1")){
					commonUtil.shortToast(jsonObject.getString("message"));				
					finish();	
				}else if(jsonObject.getString("result").equals("0")){
					commonUtil.shortToast(jsonObject.getString("message"));				
				}else{
					commonUtil.shortToast(resources.getString(R.string.no_data));
				}	
			} catch (JSONException e) {
				e.printStackTrace(); 
 				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 200 is handled; the area text and the three ids are replaced together
		// so the shown area matches what request sends.
		switch (resultCode) {
		case 200:
			if(data!=null){
				
				area.setText(data.getStringExtra("area"));
				proviceId = data.getStringExtra("proviceId");
				cityId = data.getStringExtra("cityId");
				quId = data.getStringExtra("quId");
				
			}
			
			break;
		}
	}

}
