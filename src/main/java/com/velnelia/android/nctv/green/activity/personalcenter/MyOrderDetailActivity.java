/*
 * Shows one order's details and, for unpaid orders, offers a pay confirmation. onCreate reads the
 * order id from the launching intent, binds the views, then request posts a getOrderInfo call on a
 * worker pool. The raw response is handed to handler, which parses the JSON on its looper, fills
 * the views and stores the payment fields (trade number, subject, body, fee, notify URL). The pay
 * button is made visible only by handler, and its click opens payDialog.
 */
package com.velnelia.android.nctv.green.activity.personalcenter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.async_img.AsyncImageLoader;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class MyOrderDetailActivity extends BaseActivity {
	private TextView title;
	private TextView left;
	private TextView name;
	private TextView phone;
	private TextView address;
	private ImageView goods_img;
	private TextView goods_name;
	private TextView goods_price;
	private TextView price_all;
	private TextView order_number;
	private TextView pay_way;
	private TextView shipping_amount;
	private TextView status;
	private TextView time;
	private TextView pay;
	private AsyncImageLoader asyncImageLoader;
	private ProgressDialog progressDialog;
	/**
	 * Stays empty only when there is no intent; getStringExtra returns null when the "order_id"
	 * extra is absent.
	 */
	private String order_id = "";

	private RelativeLayout showbuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_order_detail);
		asyncImageLoader = new AsyncImageLoader(this);
		Intent intent = getIntent();
		if (intent != null) {
			order_id = intent.getStringExtra("order_id");
		}
		initView();
		// The views must be bound before handler writes to them; the response arrives as a
		// Message, so it is handled only after onCreate has returned.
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
		title.setText("确认订单");

		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.ppname);
		goods_img = (ImageView) findViewById(R.id.goods_img);

		goods_name = (TextView) findViewById(R.id.goods_name);
		// The detail texts are blanked until handler fills them from a successful response.
		goods_name.setText("");
		goods_price = (TextView) findViewById(R.id.goods_price);
		goods_price.setText("");
		price_all = (TextView) findViewById(R.id.price_all);
		price_all.setText("");
		order_number = (TextView) findViewById(R.id.order_number);
		order_number.setText("");
		pay_way = (TextView) findViewById(R.id.pay_way);
		pay_way.setText("");
		shipping_amount = (TextView) findViewById(R.id.shipping_amount);
		status = (TextView) findViewById(R.id.order_status);
		pay = (TextView) findViewById(R.id.pay);
		time = (TextView) findViewById(R.id.time);
		// handler only ever sets pay to VISIBLE and never hides it.
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog();
			}
		});

	}

	/**
	 * Payment fields that stay empty until handler parses a successful response; they are filled
	 * from the order's sn, items, order_amount and pay_bak_url.
	 */
	private String out_trade_no = "";
	private String subject = "";
	private String body = "";
	private String total_fee = "";
	private String notifyUrl = "";

	/**
	 * Builds a custom-styled confirm dialog. Confirming disables its own button so a second tap
	 * cannot repeat the action, shows a progress dialog and closes the dialog; cancelling just
	 * closes it.
	 */
	public void payDialog() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.setContentView(R.layout.my_dialog);

		// 标题
		TextView title = (TextView) builder.findViewById(R.id.dialog_title);
		// 内容
		TextView content = (TextView) builder.findViewById(R.id.dialog_content);

		title.setText("提醒");
		content.setText("您确认支付?");

		// 设置按钮文字及事件
		final Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
		confirm_btn.setText("支付");

		final Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);
		cancel_btn.setText("取消");

		// 确定
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = commonUtil.showProgressDialog("正在支付,请稍后...", false);
				confirm_btn.setEnabled(false);
				builder.dismiss();
			}
		});
		// 取消
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel_btn.setEnabled(false);
				builder.dismiss();
			}
		});

		// A touch outside the dialog closes it the same way as the cancel button.
		builder.setCanceledOnTouchOutside(true);
		builder.show();

	}

	private Handler payHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Parses the getOrderInfo response; "result" equal to "1" marks success. A missing key or a
	 * wrong JSON shape raises JSONException, which shows the system-exception toast, and the
	 * finally block dismisses the loading dialog on every path.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (jsonObject.getString("result").equals("1")) { // 返回成功标志
					Object object = jsonObject.get("data");
					// "data" counts as absent when it is null, an empty string or the literal
					// "null" (how JSONObject.NULL prints).
					if (object != null && !object.toString().equals("") && !object.toString().equals("null")) {
						JSONObject json_object = (JSONObject) object;
						name.setText(json_object.getString("ship_name"));
						phone.setText(json_object.getString("ship_mobile"));
						address.setText(json_object.getString("ship_addr"));
						// 订单状态
						String statu = json_object.getString("status_value");
						status.setText(json_object.has("status")?json_object.getString("status"):"未知");
						// 下单时间
						time.setText("下单时间：" + convert2String(Long.parseLong(json_object.getString("create_time")), "yyyy-MM-dd HH:mm:ss"));

						// 未支付时显示支付按钮
						if (json_object.has("pay_status") && !statu.trim().equals("8")&&json_object.getString("pay_status").trim().equals("0") && json_object.getString("payment_type").trim().equals("alipayDirectPlugin")) {
							pay.setVisibility(View.VISIBLE);
						}
						//详细信息
						order_number.setText("订单编号：" + json_object.getString("sn"));
						pay_way.setText("支付方式：" + json_object.getString("payment_name"));
						price_all.setText("￥"+json_object.getString("order_amount"));
						// The order number serves both as the displayed sn and as the payment
						// trade number.
						out_trade_no = json_object.getString("sn");
						notifyUrl = json_object.getString("pay_bak_url");
						total_fee=json_object.getString("order_amount");
						object = json_object.get("items");
						// Only the first item is used. For example, name "苹果", price "10" and
						// shipping_amount "5" give the body "购买苹果￥10，快递费￥5". An empty array makes
						// getJSONObject(0) throw, which lands in the JSONException branch.
						if (object != null && !object.toString().equals("") && !object.toString().equals("null")) {
							JSONArray json_array = (JSONArray) object;
							subject = json_array.getJSONObject(0).getString("name");
							goods_name.setText(json_array.getJSONObject(0).getString("name"));
							goods_price.setText("￥" + json_array.getJSONObject(0).getString("price"));
							body = "购买"+subject+"￥" + json_array.getJSONObject(0).getString("price")+"，快递费￥"+json_object.getString("shipping_amount");
						} else {
							goods_img.setImageResource(R.drawable.zixun);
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
			} finally {
				commonUtil.overProgressDialog(progressDialog);
			}
		}
	};

	/**
	 * Posts requestName, memberId and orderId as form pairs to ConstantUtil.IP. The callback only
	 * wraps the result string in a Message, so parsing and view updates happen on handler's
	 * looper. The progress dialog set here is the one handler dismisses.
	 */
	void request() {
		progressDialog = commonUtil.showProgressDialog("数据加载中...");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getOrderInfo"));
		params.add(new BasicNameValuePair("memberId", user.getMemberId()));
		params.add(new BasicNameValuePair("orderId", order_id));
		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {
			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}));
	}

	/**
	 * Formats epoch milliseconds with the given pattern in the default time zone; zero or negative
	 * input returns "". For example, 1000 with "yyyy-MM-dd HH:mm:ss" in UTC+8 gives "1970-01-01
	 * 08:00:01". A new SimpleDateFormat per call avoids shared formatter state.
	 */
	public static String convert2String(long time, String pattern) {
		String s = "";
		if (time > 0) {
			SimpleDateFormat sf = new SimpleDateFormat(pattern);
			Date date = new Date(time);
			s = sf.format(date);
		}
		return s;
	}

}
