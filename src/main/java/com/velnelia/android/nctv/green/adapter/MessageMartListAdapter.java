/*
 * Shows the notices of one class from a list of maps that the caller owns. Each row has a title, a
 * price, a place and an image loaded through AsyncImageLoader with the ZiXun cache type. The
 * adapter only reads the list; the caller adds rows and notifies.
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

import java.util.List;
import java.util.Map;

import util.StringUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;
import util.view.xlistview.XListView;

/**
 * Notice rows (item_message_infomart): image, title, price and place. place and imgPath are
 * absent when the row had no paramMap.
 */
public class MessageMartListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;
	private AsyncImageLoader asyncImageLoader;

	public MessageMartListAdapter(Context context, List<Map<String, Object>> data,
			XListView listview) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.asyncImageLoader = new AsyncImageLoader(context);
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
		// Views are found once per inflated row and kept in the tag, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message_infomart, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		holder.title.setText(StringUtil.mapValue("title", map));
		// price is shown exactly as stored, with no prefix or formatting added here.
		holder.price.setText(StringUtil.mapValue("price", map));
		// When place is absent, mapValue gives "", which also clears the place left on a recycled
		// row.
		holder.place.setText(StringUtil.mapValue("place", map));
		// In the same way, an absent imgPath reaches the loader as "" rather than null.
		String url = StringUtil.mapValue("imgPath", map);
		asyncImageLoader.showImage(holder.img, ImageCacher.EnumImageType.ZiXun, url);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title, price, place;
	}
}
