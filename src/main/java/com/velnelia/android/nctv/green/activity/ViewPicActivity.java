/*
 * Shows a swipeable gallery of the image URLs passed in the pics extra, with a row of dots below
 * that tracks and selects the page. onCreate reads the array, shows a loading dialog and posts a
 * message to infoHandler: 0 when there are pictures, 1 otherwise. On 0 the handler builds one
 * ImageView per URL, filling it from the loader or later through its callback, then sets the pager
 * adapter and the dots. Either way the handler dismisses the dialog. Page swipes and dot taps both
 * go through setCurDot, which keeps currentIndex and the focused dot in step.
 */
package com.velnelia.android.nctv.green.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;

public class ViewPicActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private TextView left, title;
	private ProgressDialog dialog;

	/**
	 * 用来放置界面图片的View
	 */
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private AsyncImageLoader asyncImageLoader;// 图片加载器
	// 底部小点图片
	private ImageView[] dots;
	// 记录当前选中位置
	private int currentIndex;

	// 定义handle
	private Handler infoHandler;
	private Resources resources = null;

	/**
	 * Static, so it is shared by all instances; each onCreate replaces it.
	 */
	private static String[] pics = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pic);

		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setText("查看图片");
		
		asyncImageLoader = new AsyncImageLoader(this);
		infoHandler = new infoHandler();
		resources = getResources();

		pics = getIntent().getExtras().getStringArray("pics");
		
		dialog = new ProgressDialog(this);
		dialog.setMessage(resources.getText(R.string.load_ing));
		dialog.setCancelable(false);
		dialog.show();
		
		// Posting the message rather than building inline means the pages are built after onCreate
		// returns.
		Message msg = infoHandler.obtainMessage();
		if (pics!=null&&pics.length>0) {
			msg.what = 0;
		}else{
			// With no pictures the handler only dismisses the dialog, leaving the pager empty.
			msg.what = 1;
		}
		
		infoHandler.sendMessage(msg);
		
	}

	/**
	 * 初始化底部点点点
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		// One dot per picture, tagged with its index so onClick knows which page to show; the
		// first dot starts focused to match page 0.
		dots = new ImageView[pics.length];

		for (int i = 0; i < pics.length; i++) {
			dots[i] = new ImageView(ll.getContext());
			dots[i].setImageResource(R.drawable.page_indicator_unfocused);// 都设为未选中
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
			dots[i].setPadding(15, 35, 15, 35);// 设置四周留白
			ll.addView(dots[i]);
		}

		currentIndex = 0;
		dots[currentIndex].setImageResource(R.drawable.page_indicator_focused);
	}

	/**
	 * 设置当前页面
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}

		vp.setCurrentItem(position);
	}

	/**
	 * 设置当前指示小点
	 * 
	 * @param position
	 */
	private void setCurDot(int position) {
		// Ignores out-of-range positions and the dot already focused. Otherwise, moving from 0 to
		// 2 focuses dots[2], unfocuses dots[0] and sets currentIndex to 2.
		if (position < 0 || position > pics.length - 1
				|| currentIndex == position) {
			return;
		}

		dots[position].setImageResource(R.drawable.page_indicator_focused);
		dots[currentIndex].setImageResource(R.drawable.page_indicator_unfocused);
		currentIndex = position;
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	// 当前页面被滑动时调用
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int arg0) {
		// A swipe has already changed the page, so only the dot needs updating.
		setCurDot(arg0);
	}

	/*
	 * 通过小点的点击事件进行跳转界面
	 * 
	 */
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// Changing the page also triggers onPageSelected, which sets currentIndex first, so this
		// second setCurDot call returns early.
		setCurView(position);
		setCurDot(position);
	}

	/*
	 * 处理handler线程
	 */
	private class infoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d("RecommendHandler", "handleMessage......");
			super.handleMessage(msg);
			if (msg.what == 0) {// 0表示有图片
				views = new ArrayList<View>();

				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < pics.length; i++) {
					final ImageView iv = new ImageView(ViewPicActivity.this);
					iv.setLayoutParams(mParams);

					ViewGroup.LayoutParams para = iv
							.getLayoutParams();
					// Every image is fixed at 100 by 100 pixels, overriding the wrap-content
					// params set just above.
					para.height = 100;
					para.width = 100;
					iv.setLayoutParams(para);

					String picUrl = pics[i];
					// A non-null return is used at once. On null, the zixun placeholder stays
					// until the callback supplies the image, and a null drawable in the callback
					// also leaves the placeholder.
					Drawable cacheImage = asyncImageLoader.loadDrawable(
							ImageCacher.EnumImageType.HealthInfoLarger, picUrl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String tag) {
									if (imageDrawable != null) {
										iv.setImageDrawable(imageDrawable);
									} else {
										iv.setImageResource(R.drawable.zixun);
									}
								}
							});
					if (cacheImage == null) {
						iv.setImageResource(R.drawable.zixun);
					} else {
						iv.setImageDrawable(cacheImage);
					}
					views.add(iv);
				}
				vp = (ViewPager) findViewById(R.id.viewpager);
				vpAdapter = new ViewPagerAdapter(views);
				vp.setAdapter(vpAdapter);
				vp.setOnPageChangeListener(ViewPicActivity.this);
				initDots();
			}
			// Reached for both message codes, so the loading dialog closes whether or not there
			// were pictures.
			dialog.dismiss();
		}
	}
}
