/*
 * Base for the app's activities. On creation it registers itself with ActivityStackControlUtil,
 * keeps resources, a CommonUtil and the session User in public fields for subclasses, and keeps
 * the soft keyboard closed. It removes itself from that stack on destroy and on the back key, so
 * subclasses must call super.onCreate before touching these fields.
 */
package com.velnelia.android.nctv.green.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import session.User;
import session.UserSession;

import util.ActivityStackControlUtil;
import util.CommonUtil;

public class BaseActivity extends Activity {
	public CommonUtil commonUtil;
	public User user;
	public Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		resources = getResources();
		commonUtil = new CommonUtil(this);
		user = new UserSession(this).getUser();
		keyBoardHide();
	}

	public void onBackBtnClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		// The back key is consumed here: the activity leaves the stack and finishes, and returning
		// true keeps the default back handling from also running.
		case KeyEvent.KEYCODE_BACK:
			System.gc();
			ActivityStackControlUtil.remove(this);
			finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * STATE_HIDDEN keeps the keyboard closed when the window opens, and ADJUST_RESIZE shrinks the
	 * layout when the keyboard does appear.
	 */
	void keyBoardHide() {
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
