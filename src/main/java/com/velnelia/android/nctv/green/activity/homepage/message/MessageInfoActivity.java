/*
 * Shows the details of one released item. onCreate reads itemId from the Intent, builds the views,
 * then posts getItemReleaseInfo on a pool thread. handler parses the reply on the main thread,
 * fills the text views and starts the image load through showImage. The phone row reads its number
 * back from the ppphone view, so it only dials once a reply has filled that view.
 */
package com.velnelia.android.nctv.green.activity.homepage.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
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
 * 农资信息详情（getItemReleaseInfo）。点电话一行打开拨号盘。
 */
public class MessageInfoActivity extends BaseActivity {

	private TextView left, title;
	private TextView ctitle, ppname, ppphone, date, class2, place, info_content;
	private ImageView img;
	private RelativeLayout relativelayout_phone;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Overwritten in onCreate by the itemId extra, which is null if the caller did not pass it.
	 */
	private String itemId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info_detail);
		asyncImageLoader = new AsyncImageLoader(this);
		// Read before request, which sends it as the itemId parameter.
		itemId = getIntent().getStringExtra("itemId");
		initView();
		request();
	}

	private void initView() {
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("信息详情");

		img = (ImageView) findViewById(R.id.img);
		ctitle = (TextView) findViewById(R.id.ctitle);
		ppname = (TextView) findViewById(R.id.ppname);
		ppphone = (TextView) findViewById(R.id.ppphone);
		date = (TextView) findViewById(R.id.date);
		class2 = (TextView) findViewById(R.id.class2);
		place = (TextView) findViewById(R.id.place);
		info_content = (TextView) findViewById(R.id.info_content);

		relativelayout_phone = (RelativeLayout) findViewById(R.id.relativelayout_phone);
		relativelayout_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number comes from the view, not the reply. Before data arrives, or when
				// linkPhone is blank, it is empty and only a toast shows.
				String number = ppphone.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					commonUtil.shortToast("暂无联系电话");
					return;
				}
				// ACTION_DIAL only fills in the number; the user places the call.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + number));
				startActivity(phoneIntent);
			}
		});
	}

	private void request() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getItemReleaseInfo"));
		params.add(new BasicNameValuePair("itemId", itemId));
		HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				// Handed to handler so that the views are set on the main thread.
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				// A success value of "0" marks a good reply, and the item is a single object under
				// data.
				if (jsonObject.getString("success").equals("0")) {
					Object object = jsonObject.get("data");
					// A data value of JSON null shows the no-data toast and leaves every view
					// empty.
					if (object.toString().equals("null")) {
						commonUtil.shortToast(resources.getString(R.string.no_data));
					} else {
						JSONObject data = (JSONObject) object;
						ctitle.setText(data.getString("title"));
						// The price is shown in the class2 view, prefixed with a yuan sign.
						class2.setText("￥" + data.getString("price"));
						ppname.setText(data.getString("linkMan"));
						ppphone.setText(data.getString("linkPhone"));
						date.setText(data.getString("releaseTime"));
						info_content.setText(data.getString("itemDesc"));
						// Province, city, county and road are joined with single spaces, for
						// example "A B C D". A missing key throws before showImage runs.
						place.setText(data.getString("provinceName") + " "
								+ data.getString("cityName") + " "
								+ data.getString("countyName") + " "
								+ data.getString("roadName"));
						showImage(data.getString("imgPath"));
					}
				} else {
					commonUtil.shortToast(resources.getString(R.string.no_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
		}
	};

	/**
	 * loadDrawable returns a cached drawable at once, or null. On null a placeholder is shown, and
	 * imageLoaded swaps the image in if it delivers a drawable.
	 */
	private void showImage(String url) {
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				ImageCacher.EnumImageType.ZiXun, url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String tag) {
						// A null drawable keeps the placeholder.
						if (imageDrawable != null)
							img.setImageDrawable(imageDrawable);
					}
				});
		if (cachedImage != null)
			img.setImageDrawable(cachedImage);
		else
			img.setImageResource(R.drawable.zixun);
	}
}
