/*
 * Builds the "更多" tab as a list of two rows, each pairing a label with the activity it opens, and
 * shows it through a SimpleAdapter over the data list. A tap looks up the row's stored class by
 * position and hands it to commonUtil.startMyActivity. Back is left unhandled so that the tab
 * screen receives it.
 */
package com.velnelia.android.nctv.green.activity.set;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * “更多”标签页：意见反馈、关于我们。
 */
public class SetActivity extends BaseActivity {

	private TextView left, title;
	private ListView listview;
	/**
	 * Rows in display order. Each map holds "text" for the adapter's single TextView and "class"
	 * for the click handler, so a list position is also an index here.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		left = (TextView) findViewById(R.id.left);
		left.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("更多");

		// Rows are added before the adapter is created, because nothing later notifies the adapter
		// of changes.
		addItem("意见反馈", FeedBackActivity.class);
		addItem("关于我们", AboutUSActivity.class);

		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new SimpleAdapter(this, data, R.layout.item_set,
				new String[] { "text" }, new int[] { R.id.text }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				commonUtil.startMyActivity((Class) data.get(position).get("class"));
			}
		});
	}

	private void addItem(String text, Class activity) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", text);
		map.put("class", activity);
		data.add(map);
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
