/*
 * Shows one of two bundled large images, picked by the photo_type extra, with a back button that
 * finishes the activity.
 */
package com.velnelia.android.nctv.green.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;

/**
 * 查看防汛大图。photo_type "1" 为第一张，"2" 为第二张。
 */
public class ViewLargePicActivity extends BaseActivity {

	private TextView left, title;
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display);

		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("查看大图");

		img = (ImageView) findViewById(R.id.img);
		String photo_type = getIntent().getStringExtra("photo_type");
		// Only "2" selects the second image. "1", any other value, or a missing extra (null) falls
		// back to the first.
		if ("2".equals(photo_type)) {
			img.setImageResource(R.drawable.flood2large);
		} else {
			img.setImageResource(R.drawable.flood1large);
		}
	}
}
