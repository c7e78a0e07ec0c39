/*
 * Loads one news item by id and shows its title, time, HTML body and, when it has images, a
 * swipeable picture pager with indicator dots. onCreate takes id and title from the intent, sets
 * up the views and calls request, which shows a progress dialog and posts the id and the user's
 * account on a pool thread. handler fills the views, builds one ImageView per image and dismisses
 * the dialog. Swiping the pager moves the focused dot, tapping a dot moves the pager, and tapping
 * an image opens the viewer with every large image path.
 */
package com.velnelia.android.nctv.green.activity.homepage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.ViewPicActivity;
import com.velnelia.android.nctv.green.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.StringUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class NCNewsDetailActivity extends BaseActivity implements
		OnClickListener, OnPageChangeListener {
	private TextView left, title, content_title, time, browse;
	private WebView webView;
	private String n_id;
	private ProgressDialog progressDialog;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Thumbnail and large image URLs at matching indices. Being static, they belong to the class
	 * rather than to one screen, and they are set only when the item has images.
	 */
	private static String[] pics = null;
	private static String[] largePics = null;
	private ImageView[] dots; // 系列图片对应的小圆点
	/**
	 * Index of the dot currently drawn as focused. setCurDot keeps it in step with the pager.
	 */
	private int currentIndex; // 系列图片的当前索引
	private ViewPagerAdapter vpAdapter; // viewpager的适配器
	private android.support.v4.view.ViewPager vp;
	private LinearLayout linearLayout;
	private List<View> views; // viewpager的数据源
	private String title_txt; // 标题。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nc_news_detail);
		asyncImageLoader = new AsyncImageLoader(this);

		Intent intent = getIntent();
		// The launching intent must carry extras: id selects the item, and title is shown in the
		// header.
		this.n_id = intent.getExtras().getString("id");
		this.title_txt = intent.getExtras().getString("title");
		initView();
		request();
	}

	/**
	 * Builds one dot per entry in pics, so it must run after pics is filled. Each dot's tag is its
	 * index, which onClick reads back, and dot 0 starts focused.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.dot);
		dots = new ImageView[pics.length];

		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			dots[i] = new ImageView(ll.getContext());
			dots[i].setImageResource(R.drawable.page_indicator_unfocused);
			dots[i].setOnClickListener(this);
			dots[i].setTag(Integer.valueOf(i));
			dots[i].setPadding(5, 5, 5, 5);
			ll.addView(dots[i]);
		}

		currentIndex = 0;
		dots[currentIndex].setImageResource(R.drawable.page_indicator_focused);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String json = msg.obj.toString();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);

				String success = jsonObject.getString("success");
				// Only success "0" is shown. A "null" data object gives the no-data toast, and
				// other success values give the system-exception toast.
				if (success.equals("0")) {
					Object otherObject = jsonObject.get("data");
					if (otherObject.toString().equals("null")) {
						commonUtil.shortToast(resources
								.getString(R.string.no_data));
					} else {
						JSONObject otherObj = jsonObject
								.getJSONObject("data");
						content_title.setText(otherObj
								.getString("informatTitle"));
						time.setText(StringUtil.jsonObjectValue("createdTime", otherObj));
						
						String content = "";
						if(otherObj.has("newsContent")) {
							// The escaped line break "&lt;br&gt;" in the body is turned into a br
							// tag. newsContent is optional, and an empty body still loads.
							content =  otherObj.getString(
						"newsContent").replace("&lt;br&gt;", "<br>");
						
						}
						webView.loadDataWithBaseURL(null, StringUtil.wrapHeader(content.replace("&lt;br&gt;", "\r\n")), "text/html",
	                    "utf-8", null);
						if (otherObj.has("imgPath")) {
							JSONArray array = otherObj
									.getJSONArray("imgPath");

							// linearLayout is shown for a non-empty array and hidden for a null
							// one. An empty array leaves it as it was.
							if (array != null) {
								if (array.length() > 0) {
									linearLayout.setVisibility(View.VISIBLE);
									pics = new String[array.length()];
									largePics = new String[array.length()];
									for (int i = 0; i < array.length(); i++) {
										JSONObject smallObj = array
												.getJSONObject(i);
										String path = null;
										if (smallObj.getString("smallPath")
												.indexOf("http://") == 0 || smallObj
												.getString("smallPath").indexOf("https://") == 0) {
											path = smallObj
													.getString("smallPath");
										} else {
											path = ConstantUtil.IP
													+ smallObj
															.getString("smallPath");
										}
										// pics holds the thumbnails shown in the pager. largePics
										// holds the large versions handed to the viewer.
										pics[i] = path;
										if (smallObj.getString("largePath")
												.indexOf("http://") == 0 || smallObj
												.getString("largePath").indexOf("https://") == 0) {
											path = smallObj
													.getString("largePath");
										} else {
											path = ConstantUtil.IP
													+ smallObj
															.getString("largePath");
										}
										largePics[i] = path;
									}
									views = new ArrayList<View>();

									LayoutParams mParams = new LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);

									for (int i = 0; i < pics.length; i++) {
										final ImageView iv = new ImageView(
												NCNewsDetailActivity.this);
										iv.setLayoutParams(mParams);
										iv.setScaleType(ScaleType.FIT_CENTER);
										ViewGroup.LayoutParams para;
										para = iv.getLayoutParams();
										para.height = LayoutParams.WRAP_CONTENT;
										para.width = LayoutParams.WRAP_CONTENT;

										iv.setLayoutParams(para);

										// A drawable returned at once is shown directly. Otherwise
										// the placeholder is set, and the callback later replaces
										// it with the loaded image, or with the placeholder again
										// when loading gives null.
										Drawable cachedImage = asyncImageLoader
												.loadDrawable(
														ImageCacher.EnumImageType.Activity,
														pics[i],
														new AsyncImageLoader.ImageCallback() {
															@Override
															public void imageLoaded(
																	Drawable imageDrawable,
																	String imageUrl) {
																if (imageDrawable != null) {
																	iv.setImageDrawable(imageDrawable);
																} else {
																	iv.setImageResource(R.drawable.zixun);
																}
															}
														});
										if (cachedImage == null) {
											iv.setImageResource(R.drawable.zixun);
										} else {
											iv.setImageDrawable(cachedImage);
										}
										// Each image opens the viewer with the whole largePics
										// array, not just the tapped image.
										iv.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.putExtra("pics",
														largePics);
												intent.setClass(
														NCNewsDetailActivity.this,
														ViewPicActivity.class);
												startActivity(intent);
											}
										});

										views.add(iv);
									}
									// The pager adapter gets views in the same order as pics, so
									// pager page i matches dot i.
									vpAdapter = new ViewPagerAdapter(views);

									vp.setAdapter(vpAdapter);

									// 绑定回调
									vp.setOnPageChangeListener(NCNewsDetailActivity.this);

									initDots();

								}
							} else {
								linearLayout.setVisibility(View.GONE);
							}
						}
						
					}
				} else {
					commonUtil.shortToast(resources
							.getString(R.string.system_exception));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources
						.getString(R.string.system_exception));
			}
			// The dialog is dismissed after a success, a no-data answer and a JSON error alike,
			// ending the loading state.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		};
	};

	private void request() {
		// The dialog opened here stays up until handler has processed the answer.
		progressDialog = commonUtil.showProgressDialog("数据加载中...");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getInfomatById"));
		params.add(new BasicNameValuePair("id", n_id));
		// The account of user is sent together with the item id.
		params.add(new BasicNameValuePair("account", user.getAccount()));
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {
					@Override
					public void callBack(String result) {
						// Hands the raw answer to handler so the views are updated on the thread
						// that created it, not on the pool thread.
						Message msg = handler.obtainMessage();
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}));
	}

	private void initView() {
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(title_txt);
		content_title = (TextView) findViewById(R.id.ctitle);
		// These text fields start empty, and handler fills them once the answer arrives.
		content_title.setText("");
		time = (TextView) findViewById(R.id.time);
		time.setText("");
		browse = (TextView) findViewById(R.id.browse);
		browse.setText("");

		webView = (WebView) findViewById(R.id.webView);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

		vp = (android.support.v4.view.ViewPager) findViewById(R.id.viewpager);
		vp.setVisibility(View.VISIBLE);
	}

	private void setCurView(int position) {
		// Ignores positions outside pics, so a bad tag cannot move the pager past its pages.
		if (position < 0 || position >= pics.length) {
			return;
		}

		vp.setCurrentItem(position);
	}

	private void setCurDot(int position) {
		// Returns early when the position is out of range or already focused. For example, with
		// currentIndex 0 and position 2, dot 2 becomes focused, dot 0 unfocused, and currentIndex
		// becomes 2.
		if (position < 0 || position > pics.length - 1 || currentIndex == position) {
			return;
		}

		dots[position].setImageResource(R.drawable.page_indicator_focused);
		dots[currentIndex].setImageResource(R.drawable.page_indicator_unfocused);

		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Runs for swipes and for setCurrentItem calls alike. Because setCurDot skips a repeat, a
		// dot tap that also triggers this causes no second change.
		setCurDot(arg0);
	}

	@Override
	public void onClick(View v) {
		// Only the dots have the activity as their click listener, and each dot's tag holds its
		// Integer index.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}
}
