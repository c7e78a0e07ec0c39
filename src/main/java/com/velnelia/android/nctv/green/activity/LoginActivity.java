/*
 * A login screen that checks the two fields, posts a doLogin request, and handles the reply on the
 * main thread through loginHandler. Saved preferences pre-fill the form in onResume. A successful
 * reply first writes every preference key, then removes the keys the unchecked boxes do not want,
 * and stores a User through the static saveUserSession, which LoadingActivity also calls. When the
 * screen is opened with the clickPersonalCenter extra, it acts as an embedded tab: the back
 * control and title are hidden, key presses are swallowed, and success switches tabs instead of
 * finishing. A registration result fills the fields and sets flag, so onResume does not overwrite
 * them.
 */
package com.velnelia.android.nctv.green.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import session.User;
import session.UserSession;

import util.ConstantUtil;
import util.MySharedPreferences;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class LoginActivity extends BaseActivity {
	private TextView left,title,right;
	private ProgressDialog progressDialog;
	private EditText userNameEdit, passwordEdit;
	private Button login;
	private CheckBox rememberPasswdBox;
	private CheckBox autoLoginBox;
	private Animation animation;
	private SharedPreferences sp;
	private String userName,phone;
	private String password;
	boolean clickPersonalCenter=false;	
	/**
	 * Set once a registration result has filled the fields. Because onActivityResult is delivered
	 * before onResume, the next onResume sees it and skips reloading the saved values over the new
	 * ones.
	 */
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Intent intent =getIntent();
		if (intent!=null) {
			clickPersonalCenter=intent.getBooleanExtra("clickPersonalCenter", false);
		}
		initView();

	}
    @Override
    protected void onResume() {
    	super.onResume();
    	if (!flag) {
    		checkRememberPasswd();
		}
    }
	/**
	 * sp is first assigned here. The first onResume always runs with flag false, so sp is set
	 * before saveLoginInfo or deleteLoginInfo use it. phone is read here and later written back
	 * unchanged.
	 */
	private void checkRememberPasswd() {
		sp = MySharedPreferences.loginInfo(this);
		userName = sp.getString("userName", "");
		phone = sp.getString("phone", "");
		userNameEdit.setText(userName);
		boolean rememberPasswdFlag = sp.getBoolean("rememberPasswd", false);
		// 将保存的密码读出来
		if (rememberPasswdFlag) {
			password = sp.getString("password", "");
			passwordEdit.setText(password);
			// 设置记住密码复选框为选中状态
			rememberPasswdBox.setChecked(true);
		} else {
			password = "";
			passwordEdit.setText(password);
			// 设置记住密码复选框为未选中状态
			
			rememberPasswdBox.setChecked(false);
		}
		boolean autoLoginFlag = sp.getBoolean("autoLogin", false);
		// The box is only ever checked here, never cleared. Checking it fires its listener, which
		// also checks the remember box.
		if (autoLoginFlag) {
			autoLoginBox.setChecked(true);
		}
	}
	private void initView() {
		title = ((TextView) findViewById(R.id.title));
		title.setText("登陆");
		left=(TextView) findViewById(R.id.left);
		if (clickPersonalCenter) {
			left.setVisibility(TextView.INVISIBLE);
			title.setVisibility(TextView.INVISIBLE);
		}
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			
			}
		});
		right=(TextView) findViewById(R.id.right);
		right.setText("注册");
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,RegistActivity.class);
				// onActivityResult tests the result code 200, not this request code.
				startActivityForResult(intent, 200);
			}
		});
		userNameEdit = (EditText) findViewById(R.id.name);
		passwordEdit = (EditText) findViewById(R.id.pwd);
		// 记住密码checkbox
		rememberPasswdBox = (CheckBox) findViewById(R.id.remember_password);
		// Clearing remember-password also clears auto-login, because auto-login replays the stored
		// password.
		rememberPasswdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					 autoLoginBox.setChecked(false);
				}
				
			}
		});
		// 自动登录checkbox
		autoLoginBox = (CheckBox) findViewById(R.id.auto_login);
		// Checking auto-login forces remember-password on, keeping the rule that auto-login
		// implies a saved password in both directions.
		autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rememberPasswdBox.setChecked(true);
				}

			}
		});

		// 获取动画
		animation = AnimationUtils.loadAnimation(LoginActivity.this,
				R.anim.shake);

		// 点击登录按钮
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed values stay in fields, because login() and saveLoginInfo() read them
				// later, after the reply arrives.
				userName = userNameEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				// 判断用户名是否为空
				if (TextUtils.isEmpty(userName)) {
					commonUtil.shortToast("用户名不能为空");
					userNameEdit.requestFocus();
					userNameEdit.startAnimation(animation);
				} else if (TextUtils.isEmpty(password)) {
					commonUtil.shortToast("密码不能为空");
					passwordEdit.requestFocus();
					passwordEdit.startAnimation(animation);
				} else {
					// The keyboard is hidden and a progress dialog is shown; loginHandler
					// dismisses the dialog whatever the reply is.
					closeInput();
					progressDialog = commonUtil.showProgressDialog(
							"正在登录…", true);
					login();
				}
			}

		});

	
	}
    private void login() {
 		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
 		params.add(new BasicNameValuePair("requestName", "doLogin"));
 		params.add(new BasicNameValuePair("account", userName));
 		params.add(new BasicNameValuePair("password", password));
 		String url = ConstantUtil.IP;
 		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
 		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
 			@Override
 			public void callBack(String result) {
 				Message msg = loginHandler.obtainMessage();
 				msg.obj = result;
 				loginHandler.sendMessage(msg);
 			}
 		}));
 	}

	/**
	 * A "success" of "1" shows the server's errorMsg. On "0", all keys are saved first and then
	 * pruned. For example, with remember checked and auto-login unchecked, rememberPasswd is true,
	 * the password stays, and autoLogin is removed, so LoadingActivity's getBoolean("autoLogin",
	 * false) gives false.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getString("success").equals("1")) {
                   
                   commonUtil.shortToast(obj.getString("errorMsg"));

				}else if (obj.getString("success").equals("0")) {
					saveLoginInfo();
					saveUserSession(obj,LoginActivity.this);
					if (!rememberPasswdBox.isChecked()) {
		                deleteLoginInfo(false);
	                  }
	                 if (!autoLoginBox.isChecked()) {
		               deleteLoginInfo(true);
	                 }
					commonUtil.shortToast("登陆成功！");
					if (clickPersonalCenter) {
						// In embedded mode the screen stays open. The static views of
						// TabNewActivity are switched to the main tab and the personal-center
						// label is relabelled.
						TabNewActivity.tabHost.setCurrentTabByTag("rbMain");
						TabNewActivity.rbMain.setChecked(true);
						TabNewActivity.imageView.setVisibility(View.GONE);
						TabNewActivity.rbPersonalCenter.setText("个人中心");
					}else {
						finish();
					}
				
				}
				
			} catch (JSONException e) {
				// A reply that is not valid JSON, or that lacks "success", shows only the generic
				// system-exception text.
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
		}
	};
	/**
	 * Reads the "data" object of a successful reply. Any missing key throws JSONException, which
	 * is caught, so the session is left as it was. An empty data object is skipped.
	 */
	public  static void  saveUserSession(JSONObject  jsonObject,Context context){
	        JSONObject  jsonObject1;
			try {
				jsonObject1 = jsonObject.getJSONObject("data");
			if (jsonObject1!=null&&jsonObject1.length()>0) {
				User user=new User();
				user.setPassword(jsonObject1.getString("password"));
				user.setId(jsonObject1.getString("id"));
				user.setMemberId(jsonObject1.getString("memberId"));
				user.setAccount(jsonObject1.getString("account"));
				user.setViewCount(jsonObject1.getString("viewCount"));
				user.setLinkManPhone(jsonObject1.getString("linkManPhone"));
				user.setClassId(jsonObject1.getString("classId"));
				user.setClassCode(jsonObject1.getString("classCode"));
				user.setClassName(jsonObject1.getString("className"));
                UserSession userSession=new UserSession(context);
                userSession.setUser(user);
			}			
		} catch (JSONException e) {
		
			e.printStackTrace();
		}		
	}
	
	/**
	 * Always returns true. Both flags are written explicitly, so stale values from an earlier
	 * login are overwritten rather than kept.
	 */
	private boolean saveLoginInfo() {
		SharedPreferences.Editor editor = sp.edit();
		// 是否记住密码
		if (rememberPasswdBox.isChecked())  {
			editor.putBoolean("rememberPasswd", true);
		} else {
			editor.putBoolean("rememberPasswd", false);
		}
		// 是否自动登录
		if (autoLoginBox.isChecked()) {
			editor.putBoolean("autoLogin", true);
		} else {
			editor.putBoolean("autoLogin", false);
		}
		editor.putString("userName", userName);
		editor.putString("password", password);
		editor.putString("phone", phone);
		editor.commit();

		return true;
	}

	/**
	 * true removes only autoLogin. false removes rememberPasswd and password but keeps userName,
	 * so the name is still pre-filled next time.
	 */
	private boolean deleteLoginInfo(boolean flag) {
		SharedPreferences.Editor editor = sp.edit();
		if (flag ) {
			editor.remove("autoLogin");
		}else {
			editor.remove("rememberPasswd");
			editor.remove("password");
		}
		editor.commit();
		return true;
	}


  @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	 // Only a result code of 200 with data fills the fields, and setting flag stops the following
	 // onResume from restoring the saved credentials.
	 if (resultCode==200&&data!=null) {
		flag = true;
		userNameEdit.setText(data.getStringExtra("userName"));
		passwordEdit.setText(data.getStringExtra("password"));
	}
}	  
  private void closeInput() {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
      imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(),0);  
  }  
   @Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In embedded mode every key skips the base Activity handling, which is what normally lets
		// back close the screen.
		if (clickPersonalCenter) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
}
