/*
 * Lets the user pick a province, then a city, then a district from lists fetched one level at a
 * time, and returns the chosen names and region ids to the caller. A pick at one level stores its
 * name and id, clears the list and requests the next level with the parent id, while state records
 * which level the list shows. Each request runs on a thread pool and its reply reaches handler,
 * which fills the shared data list only if the reply belongs to the latest request. Back steps up
 * one level and leaves the screen only from the province level. A district pick or the submit
 * button sets result code 200 with the area text and the three ids, then finishes.
 */
package com.velnelia.android.nctv.green.activity.homepage.buy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ActivityStackControlUtil;
import util.ConstantUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

/**
 * 所属区域选择（省、市、区）
 */
public class HealthBuyAreaActivity extends BaseActivity {
	private TextView left;
	private TextView title;
	private TextView right;
	private TextView sheng;
	private TextView shi;
	private TextView qu;
	private ListView listview;
	private SimpleAdapter adapter;
	/**
	 * Holds one map per row with keys local_name, cod and region_id; the adapter shows only
	 * local_name, and each request empties it before fetching.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();//解析网络数据源
	/**
	 * Level the list shows: 0 provinces, 1 cities, 2 districts. It is set when a request starts,
	 * so clicks and back act on the new level even while its reply is pending.
	 */
	private int state = 0;
	
	/**
	 * Region ids of the chosen province, city and district; all three go into the result, and the
	 * first two are the parameters of the city and district requests.
	 */
	private String proviceId = "";
	private String cityId = "";
	private String quId = "";
	/** Number of the latest request. An answer to an older level comes late and is dropped. */
	private int requestNumber = 0;
	
	/**请求*/
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example: a city list is requested as number 2, then back requests provinces as
			// number 3; the city reply still carries arg1 2 and is ignored, so it cannot mix into
			// the province list.
			if (msg.arg1 != requestNumber) {
				return;
			}
			try {
				// A missing result or data key throws JSONException and ends in the system error
				// toast; rows parsed before a failing element stay in the list.
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if(jsonObject.getString("result").equals("1")){
					Object object = jsonObject.get("data");
	
					// data may come as JSON null, an empty string or the text null; all three show
					// the no data toast.
					if (object != null && !object.toString().equals("") && !object.toString().equals("null")) {
						JSONArray jsonArray = (JSONArray) object;
						int length = jsonArray.length();
						
						for (int i = 0; i < length; i++) {
							JSONObject json_object = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							
							map.put("local_name", json_object.getString("local_name"));//行政区域名称
							map.put("cod", json_object.getString("cod"));
							map.put("region_id", json_object.getString("region_id"));//行政区域id
							
							data.add(map);
						}
					} else {
						commonUtil.shortToast(resources.getString(R.string.no_data));
					}
				} else {
					commonUtil.shortToast(resources.getString(R.string.no_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
			
			// Runs on every path, failures included, so the list shows whatever data holds, which
			// is empty when nothing was parsed.
			adapter.notifyDataSetChanged();
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_buy_area);
		
		initView();
		requestSheng();
	}
	
	/**
	 * 页面板块
	 */
	private void initView(){
		//返回
		left = (TextView)findViewById(R.id.left); 
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		//标题
		title = (TextView)findViewById(R.id.title);
		title.setText("所属区域");

		//省
		sheng = (TextView)findViewById(R.id.sheng);
		sheng.setVisibility(View.GONE);
		sheng.setText("");
		
		//市
		shi = (TextView)findViewById(R.id.shi);
		shi.setVisibility(View.GONE);
		shi.setText("");
		
		//区
		qu = (TextView)findViewById(R.id.qu);
		qu.setVisibility(View.GONE);
		qu.setText("");
		
		//提交
		right = (TextView)findViewById(R.id.right);
		Drawable drawable1 = this.getBaseContext().getResources().getDrawable(R.drawable.cotid);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		right.setCompoundDrawables(drawable1, null, null, null);
		right.setText("提交");
		right.setVisibility(View.GONE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sheng_text = sheng.getText().toString().trim();
				String shi_text = shi.getText().toString().trim();
				String qu_text = qu.getText().toString().trim();
				
				// Checks the levels in order and reports only the first one still empty.
				if(sheng_text.equals("")){
					commonUtil.shortToast("请选择直辖市或省份");
				}else if(shi_text.equals("")){
					commonUtil.shortToast("请选择城市");
				}else if(qu_text.equals("")){
					commonUtil.shortToast("请选择区、县");
				}else{
					Intent intent = new Intent(HealthBuyAreaActivity.this, HealthBuyAddressActivity.class);
					intent.putExtra("area", sheng_text + " " + shi_text + " " + qu_text);
					intent.putExtra("proviceId", proviceId);
					intent.putExtra("cityId", cityId);
					intent.putExtra("quId", quId);
					// The caller gets result code 200 with area, joined with single spaces as in
					// "A B C", and the three ids.
					setResult(200, intent);
					finish();	
				}
			}
		});
		
		//列表
		listview = (ListView)findViewById(R.id.listview);
		// The adapter keeps the data list itself, so the requests and handler change rows by
		// clearing and adding to data and then calling notifyDataSetChanged.
		adapter = new SimpleAdapter(this, data, R.layout.item_city, new String[]{"local_name"}, new int[]{R.id.start});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					// position indexes data as it is now; any exception, such as a row gone after
					// a clear, is only printed.
					switch (state) {
					case 0:
						sheng.setVisibility(View.VISIBLE);
						sheng.setText(data.get(position).get("local_name").toString());
						proviceId = data.get(position).get("region_id").toString();
						// Changes state to 1 and replaces the rows with the cities of proviceId.
						requestShi();
						break;
					case 1:
						shi.setVisibility(View.VISIBLE);
						shi.setText(data.get(position).get("local_name").toString());
						cityId = data.get(position).get("region_id").toString();
						requestQu();
						break;
					case 2:
						qu.setVisibility(View.VISIBLE);
						qu.setText(data.get(position).get("local_name").toString());	
						quId = data.get(position).get("region_id").toString();
						
						// After a district pick all three texts are normally set, so this goes
						// straight to the result unless an earlier level was left empty.
						String sheng_text = sheng.getText().toString().trim();
						String shi_text = shi.getText().toString().trim();
						String qu_text = qu.getText().toString().trim();
						
						if(sheng_text.equals("")){
							commonUtil.shortToast("请选择直辖市或省份");
						}else if(shi_text.equals("")){
							commonUtil.shortToast("请选择城市");
						}else if(qu_text.equals("")){
							commonUtil.shortToast("请选择区、县");
						}else{
							Intent intent = new Intent(HealthBuyAreaActivity.this, HealthBuyAddressActivity.class);
							intent.putExtra("area", sheng_text + " " + shi_text + " " + qu_text);
							intent.putExtra("proviceId", proviceId);
							intent.putExtra("cityId", cityId);
							intent.putExtra("quId", quId);
							setResult(200, intent);
							finish();	
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listview.setAdapter(adapter);
	}
	
	/**
	 * 网络请求 --- 省
	 */
	void requestSheng(){
		// Clearing before the reply arrives keeps the rows of the old level from being clicked
		// under the new state.
		data.clear();
		adapter.notifyDataSetChanged();
		state = 0;
		// Pre-increment gives each request a new number; the callback captures it and sends it as
		// arg1.
		final int number = ++requestNumber;
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName","getProvince"));
		
		HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				// The callback runs off the main thread, so the reply goes through handler, which
				// runs on the thread that created it.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.arg1 = number;
				handler.sendMessage(msg);
			}
		}));
	}
	
	/**
	 * 网路请求 --- 市
	 */
	void requestShi(){
		data.clear();
		adapter.notifyDataSetChanged();
		state = 1;
		final int number = ++requestNumber;
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName","getCity"));
		params.add(new BasicNameValuePair("proviceId", proviceId));
		
		HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.arg1 = number;
				handler.sendMessage(msg);
			}
		}));
	}

	/**
	 * 网路请求 --- 区
	 */
	void requestQu(){
		data.clear();
		adapter.notifyDataSetChanged();
		state = 2;
		final int number = ++requestNumber;
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName","getRegions"));
		params.add(new BasicNameValuePair("cityId", cityId));
		
		HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.arg1 = number;
				handler.sendMessage(msg);
			}
		}));
	}
	
	void back(){
		// The province level leaves the screen; the city and district levels clear the current
		// level's name and id and reload the level above, keeping the earlier picks.
		switch (state) {
		case 0:
			System.gc();//释放内存
			ActivityStackControlUtil.remove(this);
			finish();
			break;
		case 1:
			shi.setVisibility(View.GONE);
			shi.setText("");
			cityId = "";
			requestSheng();
			break;
		case 2:
			qu.setVisibility(View.GONE);
			qu.setText("");
			// Reloads the cities of the province still held in proviceId.
			requestShi();
			quId = "";
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://退出
			back();
			break;
		}
		// Returns true for every key, so the system never handles back itself; only back() decides
		// whether the screen closes.
		return true;
	}
}
