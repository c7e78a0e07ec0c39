/*
 * Shows nearby lodging from a list of maps that the caller owns. Each row takes name, address and
 * phone by key through mapValue, so a missing key shows as empty text. Rows are recycled through
 * the ViewHolder kept in the view's tag, and nothing here loads images or handles taps.
 */
package com.velnelia.android.nctv.green.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;

import java.util.List;
import java.util.Map;

import util.StringUtil;

/**
 * Nearby lodging rows (item_near): name, address and phone.
 */
public class NearListAdpater extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference; the caller changes it and must notify the adapter itself.
	 */
	private List<Map<String, Object>> data;

	public NearListAdpater(Context context, List<Map<String, Object>> data) {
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
			// Inflated with attachToRoot false so that the ListView can add the row itself.
			convertView = inflater.inflate(R.layout.item_near, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions come straight from the ListView, so they must lie below data.size().
		Map<String, Object> map = data.get(position);
		holder.name.setText(StringUtil.mapValue("name", map));
		holder.address.setText(StringUtil.mapValue("address", map));
		holder.phone.setText(StringUtil.mapValue("phone", map));
		return convertView;
	}

	static class ViewHolder {
		TextView name, address, phone;
	}
}
