/*
 * Collects the registration form, checks it on the device and posts it to the server at
 * ConstantUtil.IP. onCreate builds the views, then asks the server for the user types. The answer
 * fills the spinner with each entry's className and keeps the raw array, so a selection maps back
 * to its classId. The register button runs the checks in a fixed order and stops at the first
 * failure. Only when every check passes does request() send the form. Both pool-thread answers
 * come back as handler messages, what 0 for the type list and 1 for registration, so all UI work
 * stays on the main thread.
 */
package com.velnelia.android.nctv.green.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.ConstantUtil;
import util.ValidatorUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class RegistActivity extends BaseActivity {
	
	private TextView title;
	private TextView left;
	private CheckBox agree;
	private TextView xieyi;
	private EditText account;			//帐号
	private EditText password;			//密码
	private EditText password_again;	//再次输入的密码
	private EditText phone_member;		//手机号
	private Button regist;
	/**
	 * Set only in onItemSelected and read by request(). It stays null until the type list has
	 * loaded and the spinner has reported a selection.
	 */
	private String classId;
	
	//表单验证不通过时，用抖动动画提示用户
	private Animation animation;
	//spinner选择框获取的数组
	private JSONArray jsonArraySpinner;
	private Spinner spinner;
	private ArrayAdapter<String> adapter; 
	/**
	 * Index i here matches object i in jsonArraySpinner. onItemSelected relies on that to turn a
	 * spinner position into a classId.
	 */
	private List<String> data = new ArrayList<String>();
	
	/**
	 * Trimmed copies of the inputs, taken when register is clicked. request() sends these, and the
	 * success branch hands them back, so later edits to the fields do not change what was sent.
	 */
	private String text_account = "";
	private String text_password = "";
	private String text_password_again = "";
	private String text_phone_member = "";
	
	/**
	 * Created in request(). The handler's finally block closes it after each message.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Starts empty so jsonArraySpinner is never null before the type list arrives.
		jsonArraySpinner = new JSONArray();
		initView();
		// Must run after initView(), because the answer fills the adapter that initView() creates.
		requestSpinner();
	}

	
	
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//协议选择按钮
		agree = (CheckBox) findViewById(R.id.agree);
		xieyi = (TextView) findViewById(R.id.xieyi);
		xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonUtil.startMyActivity(TermsActivity.class);
			}
		});
		
		//各输入框的获取
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.ename);
		password_again = (EditText) findViewById(R.id.password_again);
		phone_member = (EditText) findViewById(R.id.phone_member);
		
		//加载动画
        animation = AnimationUtils.loadAnimation(this,  
                 R.anim.shake);
        
        regist = (Button) findViewById(R.id.regist);
        regist.setOnClickListener(new RegistOnClick());
		
		spinner = (Spinner) findViewById(R.id.spinner);
		// The adapter wraps the data list itself, so adding to data and then calling
		// notifyDataSetChanged() updates the spinner.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);  
        //设置下拉列表的风格  
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);  
        //将adapter 添加到spinner中  
        spinner.setAdapter(adapter);  
        //添加事件Spinner事件监听    
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					//记录当前选择项的classId
	                classId = jsonArraySpinner.getJSONObject(position).getString("classId");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}  
        }); 
	}
	
	
	private void requestSpinner() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getUserType"));
		String url = ConstantUtil.IP;
		HttpPost httpPost= FinalHttp.getHttpPost(url, params);
		// The callback runs on a pool thread. It only passes the raw answer to the handler as what
		// 0.
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}));
	}
	
	private void request() {
		// Shown before the post and closed in the handler's finally block, whatever the answer.
		progressDialog = commonUtil.showProgressDialog("正在注册...");
		String url = ConstantUtil.IP;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "doRegister"));
		params.add(new BasicNameValuePair("account", text_account));
		params.add(new BasicNameValuePair("password", text_password));
		params.add(new BasicNameValuePair("linkManPhone", text_phone_member));
		params.add(new BasicNameValuePair("classId", classId));
		HttpPost httpPost= FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}));
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					// Cleared before parsing. The adapter is notified only when a non-empty array
					// arrives.
					data.clear();
					JSONObject jo = new JSONObject(msg.obj.toString());
					// "0" means the list came back and "1" carries errorMsg. Any other value
					// changes nothing but the cleared list.
					if(jo.getString("success").equals("0")) {
						Object object = jo.get("data");
						// A JSON null prints as "null", so data:null is caught here before the
						// cast to JSONArray.
						if(object.toString().equals("null")) {
							commonUtil.shortToast(resources.getString(R.string.no_data));
							break;
						}
						if(!object.toString().equals("null") && ((JSONArray)object).length() == 0) {
							commonUtil.shortToast(resources.getString(R.string.no_data));
							break;
						}
						JSONArray jsonArray = (JSONArray) object;
						if(jsonArray != null && jsonArray.length() > 0) {
							//设置所有加载上来的数据
					        jsonArraySpinner = jsonArray;
					        
							int length = jsonArray.length();
							for(int i=0; i<length; i++) {
								JSONObject json_object = jsonArray.getJSONObject(i);
								data.add(json_object.getString("className"));
							}
							adapter.notifyDataSetChanged();
						}
					}else if(jo.getString("success").equals("1")) {
						commonUtil.shortToast(jo.getString("errorMsg"));
					}
					break;
				case 1:
					JSONObject obj = new JSONObject(msg.obj.toString());
					// "1" shows the server's errorMsg. "0" returns result code 200 to the caller
					// with userName, password and phone, then closes the screen.
					if(obj.getString("success").equals("1")) {
						commonUtil.shortToast(obj.getString("errorMsg"));
					}else if(obj.getString("success").equals("0")) {
						commonUtil.showMsg("提示", "注册成功！");
						Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
						intent.putExtra("userName", text_account);
						intent.putExtra("password", text_password);
						intent.putExtra("phone", text_phone_member);
						setResult(200, intent);
						finish();
					}
					break;
				}
			} catch (Exception e) {
				// Any parse failure, or a data value that is not an array, ends here with the
				// system-exception toast.
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}finally {
				// Runs for both message kinds.
				commonUtil.overProgressDialog(progressDialog);
			}
		};
	};
	
	/**
	 * The checks run in a fixed order and the first failure returns. Example: account "abcd",
	 * password "abc" and an empty phone report the empty phone, not the short password, because
	 * the empty checks come before the length check. Each failing field is focused and shaken.
	 */
	private class RegistOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			text_account = account.getText().toString().trim();
			text_password = password.getText().toString().trim();
			text_password_again = password_again.getText().toString().trim();
			text_phone_member = phone_member.getText().toString().trim();
			
            if (TextUtils.isEmpty(text_account)) {
            	commonUtil.shortToast("用户名不能为空");
            	account.requestFocus();
            	account.startAnimation(animation);
            	return;
            }else if(!ValidatorUtil.validName(text_account)) {
            	commonUtil.shortToast("用户名由字母与数字组成");
            	account.requestFocus();
            	account.startAnimation(animation);
            	return;
            }else if(text_account.length() < 4) {
            	commonUtil.shortToast("用户名必须在4-20个字符之间");
            	account.requestFocus();
            	account.startAnimation(animation);
            	return;
            }else if (TextUtils.isEmpty(text_password)) {
            	commonUtil.shortToast("密码不能为空");
            	password.requestFocus();
            	password.startAnimation(animation);
            	return;
            }else if (TextUtils.isEmpty(text_phone_member)) {
            	commonUtil.shortToast("手机号码不能为空");
            	phone_member.requestFocus();
            	phone_member.startAnimation(animation);
            	return;
            }else if (6 > text_password.length()) {
            	commonUtil.shortToast("密码不能少于6个字符");
            	password.requestFocus();
            	password.startAnimation(animation);
            	return;
            }else if (!ValidatorUtil.validName(text_password)) {
            	commonUtil.shortToast("密码由字母与数字组成");
            	password.requestFocus();
            	password.startAnimation(animation);
            	return;
            }else if (!TextUtils.equals(text_password, text_password_again)) {
            	commonUtil.shortToast("两次密码不一致");
            	password_again.requestFocus();
            	password_again.startAnimation(animation);
            	return;
            }else if(!ValidatorUtil.validMobileNumber(text_phone_member)) {
            	commonUtil.shortToast("手机号码格式不正确");
            	phone_member.requestFocus();
            	phone_member.startAnimation(animation);
            	return;
            }else if(!agree.isChecked()) {
            	commonUtil.shortToast("必须接受所有服务条款");
            	return;
            }else {
            	request();
            }
            
		}
	}
	
}
