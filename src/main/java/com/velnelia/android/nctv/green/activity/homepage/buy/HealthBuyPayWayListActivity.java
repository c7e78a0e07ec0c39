/*
 * Reuses the option-list screen to choose a payment method. It swaps the layout, title, keys and
 * result code, requests getPayments with no other parameters, and labels each row by its name
 * alone.
 */
package com.velnelia.android.nctv.green.activity.homepage.buy;

import android.os.Bundle;

import com.velnelia.android.nctv.green.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择（getPayments）。选中后以结果码 202 返回 pay_id 和 checked_text。
 */
public class HealthBuyPayWayListActivity extends HealthBuyExpressListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.health_buy_payway_list;
		resultCode = 202;
		name = "支付方式";
		idKey = "pay_id";
		resultKey = "pay_id";
		// The fields must be set before super.onCreate, which uses layout and name immediately.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected List<BasicNameValuePair> params() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getPayments"));
		return params;
	}

	@Override
	protected String label(JSONObject row) throws JSONException {
		return row.getString("name");
	}
}
