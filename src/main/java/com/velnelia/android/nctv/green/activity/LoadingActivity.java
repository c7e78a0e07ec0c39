/*
 * A splash screen that decides at start-up whether to log in again with saved details, then always
 * opens TabNewActivity and finishes itself. onCreate posts message 0 to playerHandle, which reads
 * the "autoLogin" flag from the login-info preferences. When the flag is set, login() posts a
 * doLogin request and loginHandler handles the reply. When it is not set, an empty User is stored
 * and getPicture() asks for an ad image; pictureHandler shows the image and starts a 1.5-second
 * delay thread before the tabs open. Network callbacks run on pool threads and hand their result
 * strings to handlers, which process them on the main looper.
 */
package com.velnelia.android.nctv.green.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velnelia.android.nctv.green.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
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
import util.imgdown.ImageDownloader;

public class LoadingActivity extends BaseActivity {

	private ImageView imageView;

	/**
	 * Login-info preferences, read only for the "autoLogin" flag that chooses the start-up path.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Started only from pictureHandler's finally block, so the delay begins once the ad reply has
	 * been handled, not when the screen is created.
	 */
	private Thread playerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		sharedPreferences = MySharedPreferences.loginInfo(this);
		imageView = (ImageView) findViewById(R.id.imageView);
		// Posting the message defers the auto-login decision until after onCreate returns, so the
		// decision runs on the main looper.
		playerHandle.sendEmptyMessage(0);
	}
	/**
	 * Runs on playerThread. The finally block makes an interrupted sleep still lead to the tabs,
	 * and finish() runs even when the tabs are skipped.
	 */
	private Runnable playRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// 线程睡眠1.5秒
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Back pressed during the delay has finished the splash: the tabs stay closed.
				if (!isFinishing()) {
					Intent intentUserInfo = new Intent(getBaseContext(),
							TabNewActivity.class);
					startActivity(intentUserInfo);
				}
				finish();
			}

		}
	};
	private Handler playerHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (sharedPreferences.getBoolean("autoLogin", false)) {
					login();
					
				}else {
               // Without auto-login, a blank User is put in the session, so later screens find a
               // session whose fields are all unset.
               UserSession userSession=new UserSession(LoadingActivity.this);
        	   User user=new User();
               userSession.setUser(user); 
				getPicture();
			}
			default:
				break;
			}
		}
	};

	/**
	 * Only a reply whose "success" is "0" and whose "data" is a non-null array leads to a
	 * download. The image URL comes from the first element's paramMap.imagePaths; an empty URL
	 * leaves the layout's own image in place.
	 */
	private Handler pictureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getString("success").equals("0") && obj.has("data")
						&& !obj.get("data").toString().equals("null")) {
					JSONArray dataArray = new JSONArray(obj.get("data")
							.toString());
					if (dataArray.length() > 0) {
						JSONObject dataObj = dataArray.getJSONObject(0);
						if (dataObj.has("paramMap")) {
							JSONObject paramMap = dataObj
									.getJSONObject("paramMap");
							if (paramMap.has("imagePaths")) {
								String imageUrl = paramMap
										.getString("imagePaths");
								if (!TextUtils.isEmpty(imageUrl)) {
									ImageDownloader imageDownloader = new ImageDownloader(
											LoadingActivity.this);
									imageDownloader.download(imageUrl,
											imageView);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				  // Starting the delay in finally lets a failed or malformed ad reply still reach
				  // the tabs after 1.5 seconds.
				  playerThread = new Thread(playRunnable);
				  playerThread.start();
			}
		}
	};

	private void getPicture() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getAds"));
		params.add(new BasicNameValuePair("adLocation", "3"));
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		// The callback runs off the main thread, so the result string is relayed through
		// pictureHandler before any view is touched.
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = pictureHandler.obtainMessage();
				msg.obj = result;
				pictureHandler.sendMessage(msg);
			}
		}));
	}
	/**
	 * A "success" of "1" means the auto-login failed: the session is reset to a blank User and the
	 * server's errorMsg is shown. A "success" of "0" stores the returned user. Either way, finally
	 * opens the tabs, so a failed login never stops start-up.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getString("success").equals("1")) {
                   
                   UserSession userSession=new UserSession(LoadingActivity.this);
	        	   User user=new User();
	               userSession.setUser(user); 
					commonUtil.shortToast("自动登录失败,"+obj.getString("errorMsg"));

				}else if (obj.getString("success").equals("0")) {
					LoginActivity.saveUserSession(obj,LoadingActivity.this);

				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}finally {
				if (!isFinishing()) {
					Intent intentUserInfo = new Intent(getBaseContext(),
							TabNewActivity.class);
					startActivity(intentUserInfo);
				}
				finish();
			}
		}
	};


    /**
     * Sends the account and password held by user, with the same request shape that LoginActivity
     * uses.
     */
    private void login() {
 		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
 		params.add(new BasicNameValuePair("requestName", "doLogin"));
 		params.add(new BasicNameValuePair("account", user.getAccount()));
 		params.add(new BasicNameValuePair("password", user.getPassword()));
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

}
