/*
 * Shows the notice classes from a list of maps that the caller owns and updates. Each row gets its
 * title as text and its image from imgPath through AsyncImageLoader, using the ZiXun cache type.
 * Recycled rows are rebound through the ViewHolder in their tag.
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

/**
 * Notice class rows (item_message_class): the class image and name.
 */
public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;
	/**
	 * Created once per adapter from the construction context and shared by all rows.
	 */
	private AsyncImageLoader asyncImageLoader;

	public MessageListAdapter(Context context, List<Map<String, Object>> data) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message_class, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// A missing title gives "" through mapValue, which also clears any text left over from a
		// recycled row.
		holder.title.setText(StringUtil.mapValue("title", map));
		// An absent imgPath is passed on as "", and what is shown then is left to the loader.
		String url = StringUtil.mapValue("imgPath", map);
		asyncImageLoader.showImage(holder.img, ImageCacher.EnumImageType.ZiXun, url);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
	}
}
