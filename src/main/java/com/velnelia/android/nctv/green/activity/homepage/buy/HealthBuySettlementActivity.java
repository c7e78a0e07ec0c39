/*
 * An order-confirmation screen for one product. It shows the name, image and price passed in the
 * launching Intent and lets the user pick an address, a delivery method and a payment method, each
 * in its own child screen. It then posts a createOrder request. Child results arrive in
 * onActivityResult and are handed to rHandler, which stores the chosen ids and updates the labels.
 * An address must be chosen first, because it supplies the region that the delivery picker needs.
 */
package com.velnelia.android.nctv.green.activity.homepage.buy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import session.UserSession;

import util.ConstantUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class HealthBuySettlementActivity extends BaseActivity {

	private TextView left, title;
	private TextView settleme, name, phone, goods_name, goods_price,
			price_all, address;
	private String name_text = "", img_txt = "", price_text = ""; // 商品名字，商品图片地址,商品价格
	private ImageView goods_img;
	private AsyncImageLoader asyncImageLoader;
	private LinearLayout my_address, express_linearlayout, pay_linearlayout; // 收货地址,配送方式,支付方式
	private TextView express_text, pay_text;

	private ProgressDialog progressDialog;

	private String product_id = "", region_id = "", express_id = "",
			pay_id = ""; // 商品ID,地区ID,配送ID,支付方式ID

	/**
	 * Set only from the address result; submitting requires both to be non-empty.
	 */
	private String shipName = "", shipMobile = "";

	/**
	 * Province, city and region ids and the street address and zip from the address result, sent
	 * with the order; shipAddr is also checked before submitting.
	 */
	String city = "", region = "", provice = "",

	shipAddr = "", shipZip = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_buy_settlement);
		asyncImageLoader = new AsyncImageLoader(HealthBuySettlementActivity.this);
		Intent intent = getIntent();
		if (intent != null) {
			// If an extra is absent, getStringExtra returns null and replaces the empty-string
			// default.
			name_text = intent.getStringExtra("name");
			img_txt = intent.getStringExtra("img");
			price_text = intent.getStringExtra("price");
			product_id = intent.getStringExtra("product_id");
		}
		initView();
	}

	/**
	 * msg.what selects the choice being applied: 1 is the address, 2 is the delivery method and 3
	 * is the payment method; msg.obj is the Intent the child screen returned.
	 */
	Handler rHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			switch (msg.what) {
			case 1:
				shipName = intent.getStringExtra("name");
				shipMobile = intent.getStringExtra("phone");
				city = intent.getStringExtra("city_id");
				region = intent.getStringExtra("region_id");
				provice = intent.getStringExtra("province_id");
				shipAddr = intent.getStringExtra("address");
				shipZip = intent.getStringExtra("zip");
				name.setText(intent.getStringExtra("name"));
				phone.setText(intent.getStringExtra("phone"));
				address.setText(shipAddr);
				// Same value as region, kept separately because the delivery picker is enabled and
				// queried by region_id.
				region_id = intent.getStringExtra("region_id");
				// The delivery list is fetched per region_id, so a new address clears the delivery
				// choice, both its id and its shown text.
				express_id = "";
				express_text.setText("");
				break;
			case 2:
				express_id = intent.getStringExtra("express_id");
				express_text.setText(intent.getStringExtra("checked_text"));
				break;
			case 3:
				pay_text.setText(intent.getStringExtra("checked_text"));
				pay_id = intent.getStringExtra("pay_id");
				break;
			}
		};
	};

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
		title.setText("确认订单");

		settleme = (TextView) findViewById(R.id.settleme);
		settleme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order (address, delivery, payment, login) and only the
				// first failing one shows a toast.
				if (!TextUtils.isEmpty(shipName)
						&& !TextUtils.isEmpty(shipMobile)
						&& !TextUtils.isEmpty(shipAddr)) {
					if (TextUtils.isEmpty(express_id)) {
						commonUtil.shortToast("请选择配送方式");
					} else {
						if (TextUtils.isEmpty(pay_id)) {
							commonUtil.shortToast("请选择支付方式");
						} else {
							// Reloads the session user so request_order reads a current memberId;
							// with no member id the login screen opens instead of submitting.
							user = new UserSession(HealthBuySettlementActivity.this).getUser();
							if (TextUtils.isEmpty(user.getMemberId()))
								commonUtil.startMyActivity(LoginActivity.class);
							else {
								// Disabled before sending so repeated taps cannot post duplicate
								// orders; the response handler re-enables it.
								settleme.setEnabled(false);
								progressDialog = commonUtil.showProgressDialog("提交订单中...");
								request_order();
							}
						}
					}
				} else {
					commonUtil.shortToast("请填写收货地址");
				}
			}
		});
		my_address = (LinearLayout) findViewById(R.id.my_address);
		my_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				user = new UserSession(HealthBuySettlementActivity.this).getUser();
				if (TextUtils.isEmpty(user.getMemberId()))
					commonUtil.startMyActivity(LoginActivity.class);
				else {
					Intent intent = new Intent(
							HealthBuySettlementActivity.this,
							HealthBuyAddressListActivity.class);
					// onActivityResult ignores this request code and branches on the child's
					// result code, so the address screen must finish with result code 200.
					startActivityForResult(intent, 200);
				}

			}
		});
		express_linearlayout = (LinearLayout) findViewById(R.id.express_linearlayout);
		express_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delivery list needs both the address's region and the product, so this
				// picker stays blocked until an address is set.
				if (!TextUtils.isEmpty(region_id)
						&& !TextUtils.isEmpty(product_id)) {
					Intent intent = new Intent(
							HealthBuySettlementActivity.this,
							HealthBuyExpressListActivity.class);
					intent.putExtra("region_id", region_id);
					intent.putExtra("product_id", product_id);
					startActivityForResult(intent, 201);
				} else {
					commonUtil.shortToast("请先填写收货地址信息!");
				}
			}
		});
		pay_linearlayout = (LinearLayout) findViewById(R.id.pay_linearlayout);
		pay_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthBuySettlementActivity.this,
						HealthBuyPayWayListActivity.class);
				startActivityForResult(intent, 202);
			}
		});
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		express_text = (TextView) findViewById(R.id.express_text);
		pay_text = (TextView) findViewById(R.id.pay_text);
		goods_img = (ImageView) findViewById(R.id.goods_img);

		// A non-null return is shown at once; otherwise the placeholder shows until the callback
		// delivers an image, or stays if the callback gets null.
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				ImageCacher.EnumImageType.HealthBuy,
				img_txt, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String str) {
						if (imageDrawable != null)
							goods_img.setImageDrawable(imageDrawable);
						else
							goods_img.setImageResource(R.drawable.zixun);
					}

				});
		if (cachedImage != null)
			goods_img.setImageDrawable(cachedImage);
		else
			goods_img.setImageResource(R.drawable.zixun);
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_name.setText(name_text);
		goods_price = (TextView) findViewById(R.id.goods_price);
		// The total equals the unit price because request_order always orders quantity 1; a price
		// of "39.9" shows ￥39.9 on both lines.
		goods_price.setText("￥" + price_text);
		price_all = (TextView) findViewById(R.id.price_all);
		price_all.setText("￥" + price_text);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with another code (for example a cancelled pick) or without data is ignored, so
		// earlier choices stay.
		if (resultCode == 200 && data != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = data;
			rHandler.sendMessage(msg);
		} else if (resultCode == 201 && data != null) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = data;
			rHandler.sendMessage(msg);
		} else if (resultCode == 202 && data != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = data;
			rHandler.sendMessage(msg);
		}
	}

	// 提交订单
	void request_order() {

		// Keys are sent exactly as written: type_Id carries the delivery choice express_id, pay_Id
		// the payment choice, and num is fixed at 1.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("requestName", "createOrder"));
		nameValuePairs.add(new BasicNameValuePair("productId", product_id));
		nameValuePairs.add(new BasicNameValuePair("num", "1"));
		nameValuePairs.add(new BasicNameValuePair("shipName", shipName));
		nameValuePairs.add(new BasicNameValuePair("shipMobile", shipMobile));
		nameValuePairs.add(new BasicNameValuePair("provice", provice));
		nameValuePairs.add(new BasicNameValuePair("city", city));
		nameValuePairs.add(new BasicNameValuePair("region", region));
		nameValuePairs.add(new BasicNameValuePair("shipAddr", shipAddr));
		nameValuePairs.add(new BasicNameValuePair("shipZip", shipZip));
		nameValuePairs.add(new BasicNameValuePair("pay_Id", pay_id));
		nameValuePairs.add(new BasicNameValuePair("type_Id", express_id));
		// user is non-null here because the submit click loads it just before calling this method.
		nameValuePairs.add(new BasicNameValuePair("memberId", user.getMemberId()));

		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, nameValuePairs);

		// The callback only forwards the raw response string through handler, so JSON parsing and
		// widget updates happen in handler's handleMessage.
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {
					@Override
					public void callBack(String request_result) {
						Message m = handler.obtainMessage();
						m.obj = request_result;
						handler.sendMessage(m);
					}
				}));
	}

	/**
	 * A result of "1" shows a notice and leaves the submit button disabled. A result of "0" shows
	 * the server's message, any other result shows no_data, and both re-enable the button.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				// A null or non-JSON response, or a missing "result" key, throws here and ends in
				// the system_exception branch.
				JSONObject json_object = new JSONObject(msg.obj.toString());
				if (json_object.getString("result").equals("1")) {
					commonUtil.shortToast("支付功能未开启，请等待.....");
				} else if (json_object.getString("result").equals("0")) {
					commonUtil.shortToast(json_object.getString("message"));
					settleme.setEnabled(true);
				} else {
					settleme.setEnabled(true);
					commonUtil.shortToast(resources.getString(R.string.no_data));
				}
			} catch (Exception ex) {
				settleme.setEnabled(true);
				ex.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			} finally {
				// Runs on every path, so the progress dialog opened on submit is always closed
				// once a response is handled.
				commonUtil.overProgressDialog(progressDialog);
			}
		};
	};

}
