/*
 * Shows a set of pictures, whose paths arrive as the "pics" string array extra, as pages of a
 * ViewPager with a row of dots beneath. onCreate shows a non-cancelable progress dialog and posts
 * one message to infoHandler: what 0 when there is at least one path, 1 otherwise. On 0 the
 * handler builds an image view per path, sets up the pager and then the dots; for either value it
 * dismisses the dialog. Page swipes and dot taps both go through setCurDot, which keeps
 * currentIndex and the single focused dot in step with the pager.
 */
package com.velnelia.android.nctv.green.activity.homepage.health;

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
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;

public class ViewPicActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	// 底部小点图片
	private ImageView[] dots;

	// 记录当前选中位置
	private int currentIndex;

	// 视图容器
	private List<View> views;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private TextView left, title;
	private Resources resources = null;
    //Handler
	private Handler infoHandler;
	/**
	 * Read from the intent in onCreate; its length sets the number of pages and dots.
	 */
	private static String[] pics = null;
	private ProgressDialog dialog;
	private AsyncImageLoader asyncImageLoader;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_view_pic);
		
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
		dialog.setMessage(resources.getText(R.string.loading));
		dialog.setCancelable(false);
		dialog.show();
		
		Message msg = infoHandler.obtainMessage();
		// A missing or empty array sends what 1, so the handler only dismisses the dialog and no
		// pager or dots are set up.
		if(pics != null && pics.length > 0){
			msg.what = 0;
		}else msg.what = 1;
		infoHandler.sendMessage(msg);
	}

	/**
	 * Adds one dot per picture to the ll layout, each tagged with its index so onClick can find
	 * its page, then focuses dot 0 to match the pager's first page. It runs only on what 0, which
	 * onCreate sends only for a non-empty array, so dots[0] exists.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots=new ImageView[pics.length];
		for(int i=0;i<pics.length;i++){
			dots[i] = new ImageView(ll.getContext());
			dots[i].setImageResource(R.drawable.page_indicator_unfocused);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);//设置位置tag，方便取出与当前位置对应             
			dots[i].setPadding(15, 35, 15, 35);
			ll.addView(dots[i]);
		}
		currentIndex = 0;
		dots[currentIndex].setImageResource(R.drawable.page_indicator_focused);
	}

	/**
	 * 设置当前view
	 */
	private void setCurView(int position) {
		// Ignores indexes outside 0 to pics.length - 1; with 3 pictures only 0, 1 and 2 move the
		// pager.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurDot(int position) {
		// Returns early for an out-of-range index or when that dot is already focused, so a repeat
		// call for the same page, such as one from onPageSelected after a dot tap, changes
		// nothing.
		if (position < 0 || position > pics.length - 1 || currentIndex == position) {
			return;
		}
		// The old dot is found through currentIndex, so both drawable swaps must come before
		// currentIndex is overwritten.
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
		setCurDot(arg0);
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer index set in initDots; the pager is moved and the dot updated
		// directly.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}
	
	private class infoHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			Log.d("RecommendHandler", "handleMessage......");
			super.handleMessage(msg);
			
		    if(msg.what == 0){//正确获取
				views = new ArrayList<View>();
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				String path = "";
				for(int i = 0; i < pics.length; i++){
					ImageView iv = new ImageView(ViewPicActivity.this);
					iv.setLayoutParams(mParams);
					ViewGroup.LayoutParams para;
				    para = iv.getLayoutParams();
					path = pics[i];
					// Each picture view is sized 100 by 100 pixels.
					para.height = 100;
				    para.width = 100;
				    iv.setLayoutParams(para);
					// loadDrawable returns a drawable at once when one is cached; otherwise the
					// callback later sets the loaded image, or the zixun placeholder when loading
					// yields null.
					Drawable cachedImage = asyncImageLoader.loadDrawable(ImageCacher.EnumImageType.HealthInfoLarger,
							path, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String tag) {
							if(imageDrawable != null){
								iv.setImageDrawable(imageDrawable);
							}else iv.setImageResource(R.drawable.zixun);
						}
					});
					
					// Until the callback fires, an uncached picture shows the zixun placeholder.
					if(cachedImage == null){
						iv.setImageResource(R.drawable.zixun);
					}else iv.setImageDrawable(cachedImage);
					views.add(iv);
				}
				
				vp = (ViewPager) findViewById(R.id.viewpager);
				vpAdapter = new ViewPagerAdapter(views);
				vp.setAdapter(vpAdapter);
				vp.setOnPageChangeListener(ViewPicActivity.this);

				initDots();
		    }
		    // Reached for both what values, so the dialog shown in onCreate is closed whether or
		    // not pictures were given.
		    dialog.dismiss();
		}
	}
	
}
