/*
 * Hosts the app's bottom tab bar, mapping radio buttons to tabs of a TabHost, and checks the
 * server for a newer app version on start. onCreate builds the tab intents, wires the radio
 * buttons, registers the tabs by tag, then fires the version request. onResume re-reads the
 * session user to label the personal-centre button, then restores the tab recorded in whichTab,
 * which onCheckedChanged sets. The update path runs in stages: update() posts the request on a
 * pool thread, checkVerHandler parses the reply on the main thread and compares versions, and
 * updateHandler shows the prompt or a failure toast. The prompt's confirm button starts
 * downLoadApk, which saves the file and hands it to installApk.
 */
package com.velnelia.android.nctv.green.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.map.MaptofloodActivity;
import com.velnelia.android.nctv.green.activity.personalcenter.PersonCenterActivity;
import com.velnelia.android.nctv.green.activity.set.SetActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import session.User;
import session.UserSession;

import util.AppUtil;
import util.CommonUtil;
import util.ConstantUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class TabNewActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Static, so they hold the views of the most recently created instance; each onCreate
	 * overwrites them.
	 */
	public static RadioButton rbMain,rbActivity, rbPersonalCenter, rbMore;
	public static TabHost tabHost;
	public static ImageView imageView;

	private Intent intentMain, intentPersonalCenter, intentMore,
			intentLogin;
	
	private User user;
	/**
	 * Tag of the last tab picked through a radio button; while it is still empty, onResume matches
	 * none of its branches and leaves the current tab alone.
	 */
	public String whichTab = "";
	public CommonUtil commonUtil;
	Resources res;

	FrameLayout main_frame;
	
	private ProgressDialog progressDialog;// 检查更新的进度框
	
	private String appUrl, descript; 
	/**
	 * Version code reported by the server, parsed in checkVerHandler; a non-integer value becomes
	 * 0, so it compares below any positive installed code.
	 */
	private int version = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		commonUtil = new CommonUtil(this);
		res = getResources();

		main_frame = (FrameLayout) findViewById(R.id.main_frame);

		intentMain = new Intent(this, MainActivity.class);
		 // Content of the middle tab; type "0" asks MaptofloodActivity for the news view, while
		 // tapping the radio button starts it separately with type "1".
		 intentZiXun = new Intent(this,MaptofloodActivity.class);
		 intentZiXun.putExtra("type", "0");		//直接跳转到新闻咨询界面
		intentPersonalCenter = new Intent(this, PersonCenterActivity.class);
		intentMore = new Intent(this, SetActivity.class);
		intentLogin = new Intent(this,LoginActivity.class);
		intentLogin.putExtra("clickPersonalCenter", true);

		InitialRadios();
		// Tabs are registered after the radio listeners; the first tab added, rbMain, becomes the
		// current one.
		InitialTab();
		
		// The check is asynchronous; onCreate returns before any reply arrives.
		update();//检查app更新
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = new UserSession(this).getUser();
		// An empty account or id counts as logged out: the badge imageView is shown and the button
		// is labelled as not logged in. onCheckedChanged tests only the account.
		if (user.getAccount().equals("") || user.getId().equals("")) {
			imageView.setVisibility(View.VISIBLE);
			rbPersonalCenter.setText("未登录");
		} else {
			imageView.setVisibility(View.GONE);
			rbPersonalCenter.setText("个人中心");
		}
		rbActivity.setChecked(false);//每次进来的时候把中间活动设置为未点击状态
		// setChecked(true) fires onCheckedChanged only when the state actually changes, and that
		// repeats the same tab switch, so the result is the same either way.
		if (whichTab.equals("rbMain")) {
			tabHost.setCurrentTabByTag("rbMain");
			rbMain.setChecked(true);
		} else if (whichTab.equals("rbPersonalCenter")) {
			tabHost.setCurrentTabByTag("rbPersonalCenter");
			rbPersonalCenter.setChecked(true);
		} else if (whichTab.equals("rbLogin")) {
			// The login tab and the personal-centre tab share one button, so both highlight
			// rbPersonalCenter.
			tabHost.setCurrentTabByTag("rbLogin");
			rbPersonalCenter.setChecked(true);
		} else if (whichTab.equals("rbMore")) {
			tabHost.setCurrentTabByTag("rbMore");
			rbMore.setChecked(true);
		}
	}

	/**
	 * 初始化按钮
	 */
	private void InitialRadios() {
		rbMain = (RadioButton) findViewById(R.id.rbMain);
		rbMain.setOnCheckedChangeListener(this);

		rbActivity = (RadioButton) findViewById(R.id.rbActivity);
		// A click listener rather than a checked-change listener, so each tap opens the activity
		// zone even if the button is already checked.
		rbActivity.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabNewActivity.this,MaptofloodActivity.class);
				intent.putExtra("type", "1");		//type=1 跳转到"活动专区"
				startActivity(intent);
			}
		});
		
		
		rbPersonalCenter = (RadioButton) findViewById(R.id.rbPersonalCenter);
		rbPersonalCenter.setOnCheckedChangeListener(this);

		rbMore = (RadioButton) findViewById(R.id.rbMore);
		rbMore.setOnCheckedChangeListener(this);
		
		imageView = (ImageView) findViewById(R.id.imageView);
	}
	private Intent intentZiXun,intentDoctorInfo;
	/**
	 * 初始化底部导航栏
	 */
	private void InitialTab() {
		tabHost = getTabHost();
		// These tags are the keys that onResume and onCheckedChanged switch tabs by.
		tabHost.addTab(buildTabSpec("rbMain", R.string.home,
				R.drawable.selector_tab_homepage, intentMain));
		
		tabHost.addTab(buildTabSpec("rbActivity", R.string.activity_zone,
				R.drawable.selector_tab_activity_zone, intentZiXun));
		// 个人中心
		tabHost.addTab(buildTabSpec("rbPersonalCenter", R.string.personal_center,
				R.drawable.selector_tab_personal_center, intentPersonalCenter));
		// Shares the personal-centre label and icon but hosts LoginActivity with
		// clickPersonalCenter set; it is shown in place of the personal-centre tab while no
		// account is stored.
		tabHost.addTab(buildTabSpec("rbLogin", R.string.personal_center,
				R.drawable.selector_tab_personal_center, intentLogin));
		tabHost.addTab(buildTabSpec("rbDoctorInfo", R.string.personal_center,
				R.drawable.selector_tab_personal_center, intentDoctorInfo));
		
		tabHost.addTab(buildTabSpec("rbMore", R.string.more,
				R.drawable.selector_tab_more, intentMore));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The TabHost launches the given intent as the tab's embedded activity, with the indicator
		// built from the label and icon resource ids.
		return tabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events are ignored, so each selection is handled once.
		if (isChecked)
			switch (buttonView.getId()) {
			case R.id.rbMain:
				whichTab = "rbMain";
				tabHost.setCurrentTabByTag("rbMain");
				break;
			case R.id.rbActivity:
				Intent intent = new Intent(this,MaptofloodActivity.class);
				intent.putExtra("type", "1");		//type=1 跳转到"活动专区"
				startActivity(intent);
				break;
			case R.id.rbPersonalCenter:
				whichTab = "rbPersonalCenter";
				user = new UserSession(this).getUser();
				// A stored account with an empty id passes this test and opens the personal-centre
				// tab, while onResume treats the same user as logged out.
				if (user.getAccount().equals("")) {
					tabHost.setCurrentTabByTag("rbLogin");
				} else {
					tabHost.setCurrentTabByTag("rbPersonalCenter");
				}
				break;
			case R.id.rbMore:
				whichTab = "rbMore";
				tabHost.setCurrentTabByTag("rbMore");
				break;
			default:
				break;
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed here; closing is left to commonUtil.doExit.
			System.gc();
			commonUtil.doExit();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	// 检查apk更新
	public void update() {
		// Form parameters for the version request; the reply is read as JSON with success and
		// data.version, data.appUrl and data.descript.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getSysAppVersionInfo"));
		params.add(new BasicNameValuePair("appName", "wmsp"));
		
		String url = ConstantUtil.IP;
		HttpPost httppost = FinalHttp.getHttpPost(url,params);   
		
		ThreadPoolUtils.execute(new HttpRunnable(httppost,
				new CallBackInterface() {

					@Override
					public void callBack(String result) {
						// callBack runs on the pool thread, so the raw reply is passed to
						// checkVerHandler to be parsed on the main thread.
						Message msg = checkVerHandler.obtainMessage();
						msg.obj = result;
						checkVerHandler.sendMessage(msg);
						
					}
				}));
		
	}
	
	/**
	 * 提示检查更新或下载更新失败
	 */
	private Handler updateHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 means a newer version was found and shows descript with an update button; 2
			// means the check failed; 3 means the download failed.
			case 1:
				new AlertDialog.Builder(TabNewActivity.this).setTitle("发现新版本").setMessage(descript)
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								downLoadApk();
							}
						}).setNegativeButton("以后再说", null).show();
				break;
			case 2:
				commonUtil.shortToast("获取服务器更新信息失败");
				break;
			case 3:
				commonUtil.shortToast("下载新版本失败");
				break;
			}
		};
	};
	
	/**
	 * 解析服务器返回的版本信息，与当前版本比较
	 */
	private Handler checkVerHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Message checkMsg = updateHandler.obtainMessage();
			try {
				JSONObject update = new JSONObject(msg.obj.toString());
				// A success of "0" means the request worked; any other value, or malformed JSON,
				// sends code 2. Example: server version "5" against installed code 4 sends code 1,
				// while equal or lower versions send nothing at all.
				if ("0".equals(update.getString("success"))) {// 成功
					JSONObject data = update.getJSONObject("data");
					try {
						// A non-numeric value such as "5b" falls back to 0, so no prompt is sent
						// for any installed code of 0 or more.
						version = Integer.valueOf((data.getString("version")));
					} catch (NumberFormatException e) {
						version = 0;
					}
					appUrl = data.getString("appUrl");
					descript = data.getString("descript");
					int versionCode = AppUtil.getVersionCode(TabNewActivity.this);
					if (version > versionCode) {
						checkMsg.what = 1;
						updateHandler.sendMessage(checkMsg);
					}

				} else {
					checkMsg.what = 2;
					updateHandler.sendMessage(checkMsg);
				}
			} catch (JSONException e) {
				checkMsg.what = 2;
				updateHandler.sendMessage(checkMsg);
			}
		}
	};
	
	/**
	 * 下载新版本的apk
	 */
	protected void downLoadApk() {
		// The dialog cannot be cancelled and is dismissed in finally on the download thread, both
		// after the installer is started and after a failure.
		final ProgressDialog pd = new ProgressDialog(TabNewActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// Any exception, including a failed connection, becomes code 3 on
					// updateHandler, which shows the toast on the main thread.
					File file = getFileFromServer(appUrl, pd);
					sleep(1000);
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 3;
					updateHandler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					pd.dismiss();
				}
			}
		}.start();
	}
	
	
	/**
	 * 获取到文件
	 * 
	 * @param path
	 * @param pd
	 * @return
	 * @throws Exception
	 */
	private File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdPath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				sdPath = Environment.getExternalStorageDirectory().getPath()
						+ "/wmsp/";
			} else {
				sdPath = "/wmsp/";
			}
			// The APK goes to a wmsp folder on external storage, created if absent, and is saved
			// as wmsp.apk, replacing any earlier download.
			File fileDir = new File(sdPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Five seconds to connect and fifteen between reads; a timeout throws and ends in the
			// download-failed toast.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			// 获取下载文件的size
			pd.setMax(conn.getContentLength() / 1024);

			InputStream is = conn.getInputStream();
			File file = new File(sdPath, "wmsp.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// Progress is counted in KiB: a 2,560,000-byte file gives a max of 2500, and
					// after ten full 1024-byte reads progress is 10. If the server sends no
					// length, getContentLength returns -1 and the max becomes 0.
					pd.setProgress(total / 1024);
				}
			} finally {
				// Closing in finally releases the file and the input streams even when a read
				// fails; the partial file stays on disk.
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			commonUtil.shortToast("SD卡不可用");
			return null;
		}
	}
	
	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The installer opens in its own task and reads the APK through a file URI with the
		// package-archive MIME type.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	

}
