/*
 * Collects a feedback text and a phone number and submits them after validation and a
 * confirmation. A submit click trims both inputs into fields, reloads the user, and validates.
 * check asks for confirmation, then shows a progress dialog and calls request, which posts
 * addUserFeedBack on a worker pool. handler receives the raw response and finishes the activity on
 * success.
 */
package com.velnelia.android.nctv.green.activity.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

import util.AppUtil;
import util.ConstantUtil;
import util.ValidatorUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class FeedBackActivity extends BaseActivity {
	private TextView title;
	private TextView left;
	private Button submit;
	private EditText feedback;
	private EditText phone;
	private ProgressDialog progressDialog;
	/**
	 * Captured on submit and read later by request, so the sent values are the ones that passed
	 * validation.
	 */
	private String content = "";
	private String phone_number = "";
	/**
	 * Loaded once in onCreate and replayed on whichever field fails validation.
	 */
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("意见反馈");
		left = (TextView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		feedback = (EditText) findViewById(R.id.feedback);
		phone = (EditText) findViewById(R.id.phone);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty.
				content = feedback.getText().toString().trim();
				phone_number = phone.getText().toString().trim();
				// The user is reloaded from UserSession on every submit so request uses the
				// current account.
				user = new UserSession(FeedBackActivity.this).getUser();
				// Checks run in order: empty feedback, empty phone, bad phone format. The first
				// failure toasts, focuses and shakes that field, and nothing is sent.
				if (TextUtils.isEmpty(content)) {
					commonUtil.shortToast("反馈意见为空");
					feedback.requestFocus();
					feedback.startAnimation(animation);
				} else if (TextUtils.isEmpty(phone_number)) {
					commonUtil.shortToast("手机号码为空");
					phone.requestFocus();
					phone.startAnimation(animation);
				} else if (!ValidatorUtil.validMobileNumber(phone_number)) {
					commonUtil.shortToast("手机号码格式不正确");
					phone.requestFocus();
					phone.startAnimation(animation);
				} else {
					check();
				}
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed before parsing so it also goes away when the response
			// is malformed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// Here "0" means accepted and closes the screen, "1" shows the server's errorMsg,
				// and any other value shows nothing. A missing "success" key throws and shows the
				// system-exception toast.
				if (jsonObject.getString("success").equals("0")) {
					commonUtil.shortToast("意见反馈成功");
					finish();
				} else if (jsonObject.getString("success").equals("1")) {
					commonUtil.shortToast(jsonObject.getString("errorMsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
		}
	};

	void request() {
		// TextUtils.isEmpty treats null as empty, so a user without an account is sent as the
		// anonymous name.
		String userName = "匿名";
		if (!TextUtils.isEmpty(user.getAccount())) {
			userName = user.getAccount();
		}
		// For example, app_name "X" and version "2.0" give "X客户端【V2.0 for Android】用户反馈".
		String feedbackTitle = resources.getText(R.string.app_name) + "客户端【V" + AppUtil.getVersionName(this) + " for Android】用户反馈";
		// One newline-separated text carrying the phone, device model, SDK level, OS release and
		// the feedback itself.
		String feedBackDesc = "手机号码：" + phone_number + "\n手机型号：" + AppUtil.getModel() + "\n手机SDK版本：" + AppUtil.getSDK() + "\n手机系统版本：" + AppUtil.getRelease() + "\n反馈内容：" + content;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "addUserFeedBack"));
		params.add(new BasicNameValuePair("source", "0"));// 用户来源
		params.add(new BasicNameValuePair("title", feedbackTitle));
		params.add(new BasicNameValuePair("feedBackDesc", feedBackDesc));
		params.add(new BasicNameValuePair("providerLink", phone_number));
		params.add(new BasicNameValuePair("provider", userName));
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}));
	}

	/**
	 * Confirmation dialog themed through a ContextThemeWrapper. Only the positive button sends,
	 * after showing the progress dialog that handler later dismisses. The negative button and
	 * outside touches just close the dialog.
	 */
	public void check() {
		Dialog builder = new AlertDialog.Builder(new ContextThemeWrapper(FeedBackActivity.this, commonUtil.getDialogTheme(true)))
				.setTitle(Html.fromHtml("提醒"))
				.setMessage(Html.fromHtml("您确认要提交反馈意见?"))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						progressDialog = commonUtil.showProgressDialog("正在提交，请稍候...");
						request();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		builder.setCanceledOnTouchOutside(true);
		builder.show();
	}
}
