/*
 * Shows the category grid. loadData reads a JSON array from the classify.txt asset, pairs each
 * entry with the drawable at the same index of pic, and appends the rows to data, which the
 * SimpleAdapter binds to the grid. A tap dispatches on the row's id string to a target screen,
 * falling back to NCNewsActivity, and passes the extras that screen reads. The close label
 * finishes the activity, and the search and history labels open SearchActivity and
 * HistoryActivity.
 */
package com.velnelia.android.nctv.green.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.homepage.CountrysideListActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyActivity;
import com.velnelia.android.nctv.green.activity.homepage.health.HealthInfoActivity;
import com.velnelia.android.nctv.green.activity.homepage.message.MessageListActivity;
import com.velnelia.android.nctv.green.activity.map.MaptofloodActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ClassifyActivity extends BaseActivity {
	private GridView gridView;
	private SimpleAdapter adapter;
	private TextView close,search,history;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Drawables in the same order as the entries of classify.txt; loadData takes index j from
	 * both, so this length must equal the JSON array length or no cell is shown.
	 */
	private int[] pic = { R.drawable.ncxw,R.drawable.nykj,R.drawable.xcfx,R.drawable.nmsc,
						  R.drawable.zcjd,R.drawable.ncylbj, R.drawable.nybst, R.drawable.nzsc};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		initView();
	}

	void initView() {
		close= (TextView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search= (TextView) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonUtil.startMyActivity(SearchActivity.class);
			}
		});
		history= (TextView) findViewById(R.id.history);
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonUtil.startMyActivity(HistoryActivity.class);
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		// Binds the img key to R.id.img and the name key to R.id.name in each cell; id and isVedio
		// stay in each row map for the click handler only.
		adapter = new SimpleAdapter(ClassifyActivity.this, data,
				R.layout.item_gridview_classify, new String[] { "img", "name" },
				new int[] { R.id.img, R.id.name });
		// 设置图片属性
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Handles only a Drawable going into an ImageView. Returning false lets
				// SimpleAdapter bind the value itself, which covers the Integer drawable id stored
				// under img and the name text.
				if ((view instanceof ImageView) && (data instanceof Drawable)) {
					ImageView iv = (ImageView) view;
					iv.setImageDrawable((Drawable) data);
					return true;
				} else
					return false;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				 try {
					 // The grid has no header, so position indexes data directly. Codes 1004 and
					 // the fallback pass id, name and isVedio; 1009 passes nothing; 1012, 1013 and
					 // 1014 pass type "1". For example, a row with id "1012" opens
					 // MaptofloodActivity.
					 String code = data.get(position).get("id").toString();
					 if ("1004".equals(code)) {
						 Intent i = new Intent(ClassifyActivity.this,
								 CountrysideListActivity.class);
						 i.putExtra("id", data.get(position).get("id").toString());
						 i.putExtra("name", data.get(position).get("name").toString());
						 i.putExtra("isVedio", data.get(position).get("isVedio").toString());
						 startActivity(i);
					 }else if ("1009".equals(code)) {
						 Intent i = new Intent(ClassifyActivity.this,
								 HealthInfoActivity.class);
						 startActivity(i);
					 }else if ("1012".equals(code)) {
						 Intent i = new Intent(ClassifyActivity.this,
								 MaptofloodActivity.class);
						 i.putExtra("type","1");
						 startActivity(i);
					 }else if ("1013".equals(code)) {
						 Intent i = new Intent(ClassifyActivity.this,
								 HealthBuyActivity.class);
						 i.putExtra("type","1");
						 startActivity(i);
					 }else if ("1014".equals(code)) {
						 Intent i = new Intent(ClassifyActivity.this,
								 MessageListActivity.class);
						 i.putExtra("type","1");
						 startActivity(i);
					 }else{
						 Intent i = new Intent(ClassifyActivity.this,
								 NCNewsActivity.class);
						 i.putExtra("id", data.get(position).get("id").toString());
						 i.putExtra("name", data.get(position).get("name").toString());
						 i.putExtra("isVedio", data.get(position).get("isVedio").toString());
						 startActivity(i);
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The adapter is attached while data is still empty; loadData then fills data and redraws
		// through notifyDataSetChanged.
		gridView.setAdapter(adapter);
		loadData();
	}
	private void loadData() {
		try {
			InputStream in = getAssets().open("classify.txt");
			// The whole asset is read into a buffer sized by available() with a single read call,
			// then decoded as UTF-8 text.
			int len = in.available();
			byte[] buffer = new byte[len];
			in.read(buffer);
			in.close();
			String res = new String(buffer, "utf-8");
			JSONArray json = new JSONArray(res);
			// Rows are added only when the counts match. With 8 drawables, 8 JSON entries give 8
			// cells, while 7 or 9 entries leave data empty and the grid blank.
			if (pic.length == json.length()) {
				for (int j = 0; j < json.length(); j++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("id", json.getJSONObject(j).getString("id"));
					item.put("name", json.getJSONObject(j).getString("name"));
					item.put("isVedio", json.getJSONObject(j).getString("isVedio"));
					item.put("img", pic[j]);
					data.add(item);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after a failure too, so the grid always redraws with whatever data holds.
		adapter.notifyDataSetChanged();
	}

}
