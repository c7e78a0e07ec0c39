/*
 * Shows one product, fetched by the goods_id passed in the starting intent, and opens the
 * settlement screen with its name, image, price and product id. onCreate builds the views, then
 * request shows a progress dialog and posts the query on a thread pool. The reply comes back
 * through handler, which fills the text views, the image and the WebView and closes the dialog on
 * every path. The fields name_text, img_txt, price_text and product_id are written by handler and
 * read by the buy and image click listeners, so they hold empty strings until a reply has been
 * parsed.
 */
package com.velnelia.android.nctv.green.activity.homepage.buy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.ViewPicActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

/**
 * 商品详情
 */
public class HealthBuyDetailActivity extends BaseActivity {
	private TextView left;
	private TextView title;
	private ProgressDialog progressDialog;//数据加载
	private ImageView img;
	private AsyncImageLoader asyncImageLoader;
	private TextView name;
	private TextView original_price;
	private TextView price;
	private TextView kuaidi;
	private WebView webView;
	private TextView btn_buy;
	
	/**
	 * Stays empty when there is no starting intent; a missing goods_id extra makes it null.
	 */
	private String goodsId = "";
	private String name_text = "";
	private String img_txt = "";
	private String price_text = "";
	private String product_id = "";
	
	/**请求*/
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An answer that comes after the screen was left is dropped: its views are gone.
			if (isFinishing()) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if(jsonObject.getString("result").equals("1")){
					Object object = jsonObject.get("data");
	
					if (object != null && !object.toString().equals("") && !object.toString().equals("null")) {
						JSONObject json_object = (JSONObject) object;
							
						//名称
						name_text = json_object.getString("name");
						name.setText(name_text);
	
						//折扣价
						price_text = json_object.getString("price");
						// Example: price 39.9 shows ￥39.9, while an empty price or the text null
						// shows nothing; price_text keeps the raw value for the settlement screen.
						price.setText(!price_text.equals("") && !price_text.equals("null") ? "￥"+price_text : "");
	
						//原价
						original_price.setText(!json_object.getString("mktprice").equals("") && !json_object.getString("mktprice").equals("null") ? "原价：" + json_object.getString("mktprice") : "");
						
						//图片
						Object images = json_object.get("images");
						// Only the first entry's small URL is used, and it is also the picture the
						// image click opens.
						if(images != null && !images.toString().equals("") && !images.toString().equals("null")){
							JSONArray jsonArray = (JSONArray)images;
							JSONObject jsonObject2 = jsonArray.getJSONObject(0);
							img_txt = jsonObject2.getString("small");
							
							// loadDrawable returns a drawable at once when the loader has it,
							// otherwise the callback sets it later; the placeholder zixun shows
							// meanwhile and whenever loading gives null.
							Drawable cacheImage = asyncImageLoader.loadDrawable(ImageCacher.EnumImageType.HealthBuy, img_txt, new AsyncImageLoader.ImageCallback() {
				                @Override
				                public void imageLoaded(Drawable imageDrawable, String tag) {
				                        if (imageDrawable != null) {
				                        	img.setImageDrawable(imageDrawable);
				                        } else {
				                        	img.setImageResource(R.drawable.zixun);
				                        }
				                }
				            });
							
							if(cacheImage != null){
								img.setImageDrawable(cacheImage);
							}else{
								img.setImageResource(R.drawable.zixun);
							}
						}else{
							img.setImageResource(R.drawable.zixun);
						}
						
						//货号
						JSONArray jsonArray = json_object.getJSONArray("specs");
						// Only the first spec's product_id is kept; a missing specs array throws
						// and ends in the error toast after the name, prices and image are already
						// shown.
						product_id = jsonArray.getJSONObject(0).getString("product_id");
						
						//促销信息
						kuaidi.setText("促销信息：" + json_object.getString("brief"));
						
						//介绍
						String str = json_object.getString("client_content").replace("&lt;br&gt;", "<br>").replace("null", "");
						// Escaped br tags in client_content become real line breaks and every text
						// null is removed, so a description that is the text null loads an empty
						// page.
						webView.loadDataWithBaseURL(null, TextUtils.isEmpty(str)?"":str, "text/html", "utf-8", null);
					} else {
						commonUtil.shortToast(resources.getString(R.string.no_data));
					}
				} else {
					commonUtil.shortToast(resources.getString(R.string.no_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			} finally {
				// The finally block closes the dialog on success, on no data and on JSON errors
				// alike.
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_buy_detail);
		asyncImageLoader = new AsyncImageLoader(this);
		
		//获取商品id
		Intent intent = getIntent();
		if(intent != null){
			goodsId = intent.getStringExtra("goods_id");
		}
		
		initView();
		request();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView when the activity is destroyed, and the dialog of a request
		// still loading.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		webView.destroy();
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
				finish();
			}
		});
		
		//标题
		title = (TextView)findViewById(R.id.title);
		title.setText("商品详情");
		
		//买
		btn_buy = (TextView) findViewById(R.id.btn_buy);
		// Sends the values the last reply stored; before a reply arrives they are all empty
		// strings.
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthBuyDetailActivity.this, HealthBuySettlementActivity.class);
				intent.putExtra("name", name_text);
				intent.putExtra("img", img_txt);
				intent.putExtra("price", price_text);
				intent.putExtra("product_id", product_id);
				startActivity(intent);
			}
		});
		
		//图片
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the viewer only once an image URL was parsed, passing it as a one-element
				// array in pics.
				if(!TextUtils.isEmpty(img_txt)){
					String[] pics = new String[1];
					pics[0] = img_txt;
					Intent intent = new Intent(HealthBuyDetailActivity.this, ViewPicActivity.class);
					intent.putExtra("pics", pics);
					startActivity(intent);
				}
			}
		});
		
		//名称
		name = (TextView) findViewById(R.id.name);
		
		//原价
		original_price = (TextView) findViewById(R.id.original_price);
		// Strike-through marks mktprice as the old price next to the discounted one.
		original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线  
		original_price.getPaint().setAntiAlias(true);//抗锯齿
		
		//折扣价
		price = (TextView) findViewById(R.id.price);
		
		//促销信息
		kuaidi = (TextView) findViewById(R.id.kuaidi);
		
		//内容
		webView = (WebView) findViewById(R.id.webview);
		
		//webview配置
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		// No cache and UTF-8 text encoding apply to the HTML description loaded in handler;
		// SINGLE_COLUMN lays it out in one column to fit the view's width.
		WebSettings webSettings = webView.getSettings() ;
		webSettings.setDefaultTextEncodingName("utf-8") ;//设置字符编码
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
	
	/**
	 * 网络请求
	 */
	void request(){
		// The dialog stays up until handler's finally block or onDestroy dismisses it.
		progressDialog = commonUtil.showProgressDialog("数据加载中...");
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getGoods"));
		params.add(new BasicNameValuePair("goodsId", goodsId));
		
		HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				// The callback runs off the main thread, so the JSON string is passed as msg.obj
				// to handler, which updates the views on its own thread.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}));
	}
}
