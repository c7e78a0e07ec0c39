/*
 * Lists the alternative route plans, one map per plan, numbered from 1 by row position. loadItems
 * replaces the held copy and notifies the list. getView fills a recycled or new row through its
 * ViewHolder from the "content" and "time" entries.
 */
package com.velnelia.android.nctv.green.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.StringUtil;

/**
 * Route plan rows (fragment_bus_list_item): plan number, plan text ("content") and the duration /
 * length line ("time"). Row position is the plan index.
 */
public class AbusListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Filled only by loadItems, which copies the given maps in, so the caller may reuse its own
	 * list afterwards.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public AbusListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows with the given plans and refreshes the list.
	 */
	public void loadItems(List<Map<String, Object>> items) {
		data.clear();
		data.addAll(items);
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.fragment_bus_list_item, parent, false);
			holder = new ViewHolder();
			holder.bianhao = (TextView) convertView.findViewById(R.id.bianhao);
			holder.busdes = (TextView) convertView.findViewById(R.id.busdes);
			holder.howlong = (TextView) convertView.findViewById(R.id.howlong);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// The number comes from the position, not from the map: the third row (position 2) shows
		// "3".
		holder.bianhao.setText(String.valueOf(position + 1));
		// mapValue gives "" for a missing key, so a plan without content or time shows a blank
		// line rather than "null".
		holder.busdes.setText(StringUtil.mapValue("content", map));
		holder.howlong.setText(StringUtil.mapValue("time", map));
		return convertView;
	}

	static class ViewHolder {
		TextView bianhao, busdes, howlong;
	}
}
