/*
 * Shows the saved delivery addresses and turns each row's taps into actions. Delete and
 * set-default only post a Message to the handler given at construction, and the handler decides
 * what follows. Edit copies the row's fields into an Intent for HealthBuyAddressActivity and
 * starts it. The data list belongs to the caller and is read by reference.
 */
package com.velnelia.android.nctv.green.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyAddressActivity;

import java.util.List;
import java.util.Map;

import util.StringUtil;

/**
 * Address rows (item_address): name, phone, the joined address, a default marker that sets the
 * address as default, and edit / delete. Delete (what=1) and set-default (what=2) go to the
 * caller's handler with the addr_id as obj; edit opens HealthBuyAddressActivity in edit mode.
 */
public class HealthBuyAddressListAdapter extends BaseAdapter {
	/**
	 * Keys copied from the row map into the edit Intent as String extras. A key missing from the
	 * map is sent as "".
	 */
	private static final String[] EDIT_KEYS = { "addr_id", "province_id", "city_id",
			"region_id", "name", "phone", "zip", "province", "city", "region", "addr", "def_addr" };

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;
	/**
	 * Receives the delete and set-default messages. sendMessage queues them on the thread of the
	 * handler's looper.
	 */
	private Handler handler;

	public HealthBuyAddressListAdapter(Context context, List<Map<String, Object>> data,
			ListView listview, Handler handler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.linearlayout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
			holder.set = (ImageView) convertView.findViewById(R.id.set);
			holder.edit = (TextView) convertView.findViewById(R.id.edit);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = data.get(position);
		// Read once per bind and captured as finals by the listeners below, so each listener acts
		// on this row's address. A recycled view gets fresh listeners on every bind, which replace
		// the old ones.
		final String addrId = StringUtil.mapValue("addr_id", map);
		// Only the exact string "1" marks the default. Any other value, or a missing key, shows
		// the empty radio box.
		final boolean isDefault = "1".equals(StringUtil.mapValue("def_addr", map));
		holder.name.setText(StringUtil.mapValue("name", map));
		holder.phone.setText(StringUtil.mapValue("phone", map));
		holder.address.setText(StringUtil.mapValue("address", map));
		holder.set.setImageResource(isDefault ? R.drawable.gouxuan : R.drawable.danxuankuang);

		holder.linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default address stays as it is; the list reloads after the server answers.
				if (!isDefault) {
					send(2, addrId);
				}
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(1, addrId);
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode of HealthBuyAddressActivity reads exactly these extras.
				Intent intent = new Intent(context, HealthBuyAddressActivity.class);
				for (String key : EDIT_KEYS) {
					intent.putExtra(key, StringUtil.mapValue(key, map));
				}
				// A non-Activity context has no task to start in, so FLAG_ACTIVITY_NEW_TASK is
				// needed or startActivity throws.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * obtainMessage takes a Message from the global pool, so none is allocated per tap. addrId may
	 * be "" when the row had no addr_id.
	 */
	private void send(int what, String addrId) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = addrId;
		handler.sendMessage(msg);
	}

	static class ViewHolder {
		TextView name, phone, address, edit, delete;
		LinearLayout linearlayout;
		ImageView set;
	}
}
