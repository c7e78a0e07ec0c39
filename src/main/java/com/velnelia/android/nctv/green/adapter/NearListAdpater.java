package com.velnelia.android.nctv.green.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;

import java.util.List;
import java.util.Map;

/**
 * Nearby lodging rows (item_near): name, address and phone; a tap on the phone opens the dialer
 * with the number filled in.
 */
public class NearListAdpater extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;

	public NearListAdpater(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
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
			convertView = inflater.inflate(R.layout.item_near, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		holder.name.setText(value(map, "name"));
		holder.address.setText(value(map, "address"));
		final String phone = value(map, "phone");
		holder.phone.setText(phone);
		holder.phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phone.equals("") || phone.equals("null"))
					return;
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static String value(Map<String, Object> map, String key) {
		Object o = map.get(key);
		return o == null ? "" : o.toString();
	}

	static class ViewHolder {
		TextView name, address, phone;
	}
}
