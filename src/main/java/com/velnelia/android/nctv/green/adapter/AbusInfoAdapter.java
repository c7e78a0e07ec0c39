/*
 * Shows the steps of one route, one row per BusLine, and reuses recycled rows through a ViewHolder
 * kept in the view's tag. loadItems swaps in the whole step list and notifies the list. getView
 * then sets the step text from des_info and picks an icon by line_type.
 */
package com.velnelia.android.nctv.green.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.map.mapdao.BusLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Route step rows (fragment_bus_line_item): an icon for the step type and its text.
 */
public class AbusInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The adapter's own list, which loadItems copies into. Later changes to the caller's list do
	 * not show until loadItems is called again.
	 */
	private List<BusLine> data = new ArrayList<BusLine>();

	public AbusInfoAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows with the given steps and refreshes the list.
	 */
	public void loadItems(List<BusLine> items) {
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
		// A new row is inflated against the parent without being attached, and its views are
		// looked up once and stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_bus_line_item, parent, false);
			holder = new ViewHolder();
			holder.bus_icon = (ImageView) convertView.findViewById(R.id.bus_icon);
			holder.busmemory = (TextView) convertView.findViewById(R.id.busmemory);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusLine line = data.get(position);
		holder.busmemory.setText(line.des_info);
		// 5 start, 6 end, 0 ride, 1 drive, 2 walk.
		switch (line.line_type) {
		case 5:
			holder.bus_icon.setImageResource(R.drawable.qidian);
			break;
		case 6:
			holder.bus_icon.setImageResource(R.drawable.zhongdian);
			break;
		case 1:
			holder.bus_icon.setImageResource(R.drawable.car);
			break;
		case 2:
			holder.bus_icon.setImageResource(R.drawable.walk);
			break;
		// Any other type, including 0, falls back to the bus icon; for example, line_type 3 also
		// shows the bus.
		default:
			holder.bus_icon.setImageResource(R.drawable.bus);
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView bus_icon;
		TextView busmemory;
	}
}
