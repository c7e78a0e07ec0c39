/*
 * Shows the user agreement from string resources under a header whose back button just finishes
 * the activity. Nothing is loaded from the network.
 */
package com.velnelia.android.nctv.green.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;

/**
 * 用户协议（注册页面的“协议”链接打开）
 */
public class TermsActivity extends BaseActivity {

	private TextView left, title, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.agreement);

		content = (TextView) findViewById(R.id.content);
		// The whole agreement is a single string resource set as plain text.
		content.setText(R.string.text_terms);
	}
}
