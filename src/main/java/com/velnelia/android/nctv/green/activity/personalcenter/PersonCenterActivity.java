/*
 * Shows the logged-in user's account, class name, contact phone and view count, plus a row that
 * opens the browsing history. The views are found once in onCreate, and the user is re-read from
 * UserSession in every onResume, so the fields are filled each time the screen shows. Back is left
 * to the hosting tab screen.
 */
package com.velnelia.android.nctv.green.activity.personalcenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.HistoryActivity;

import session.UserSession;

/**
 * 个人中心（已登录时的“个人中心”标签页）：账号、用户类别、联系电话、浏览次数，以及浏览历史入口。
 */
public class PersonCenterActivity extends BaseActivity {

	private TextView left, title;
	private TextView account, class1, phone, sawcount;
	private LinearLayout layout_coll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);

		left = (TextView) findViewById(R.id.left);
		// INVISIBLE still takes up its space in the header, unlike GONE.
		left.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("个人中心");

		account = (TextView) findViewById(R.id.account);
		class1 = (TextView) findViewById(R.id.class1);
		phone = (TextView) findViewById(R.id.phone);
		sawcount = (TextView) findViewById(R.id.sawcount);

		layout_coll = (LinearLayout) findViewById(R.id.layout_coll);
		layout_coll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonUtil.startMyActivity(HistoryActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read each time the tab shows, since a login elsewhere changes the session.
		user = new UserSession(this).getUser();
		// user is the field inherited from BaseActivity, overwritten just above with the session's
		// current user.
		account.setText(user.getAccount());
		class1.setText(user.getClassName());
		phone.setText(user.getLinkManPhone());
		sawcount.setText(user.getViewCount());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tab content: the tab screen's exit dialog handles back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
