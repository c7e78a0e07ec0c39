/*
 * Binds one news row per map: the title from informatTitle, the time from createdTime and the view
 * count with a "浏览：" prefix. It adds a thumbnail from imgPath, loaded with the ZiXun cache type. A
 * single badge view shows a video mark, a picture mark or nothing. The ViewHolder in each row's
 * tag limits the view lookups to one per inflated row.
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
 * News rows (item_news): thumbnail, title, time, view count and a video / picture badge. The list
 * is the caller's; it changes it and calls notifyDataSetChanged.
 */
public class NCNewsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The same list object the caller holds; no copy is made.
	 */
	private List<Map<String, Object>> data;
	private AsyncImageLoader asyncImageLoader;

	public NCNewsListAdapter(Context context, List<Map<String, Object>> data,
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.video = (ImageView) convertView.findViewById(R.id.video);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.viewcount = (TextView) convertView.findViewById(R.id.viewcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		holder.title.setText(StringUtil.mapValue("informatTitle", map));
		holder.time.setText(StringUtil.mapValue("createdTime", map));
		// A missing count still shows the prefix, as "浏览：" with nothing after it.
		holder.viewcount.setText("浏览：" + StringUtil.mapValue("viewCount", map));
		// Video takes precedence over picture: a row with isVideo "1" and isPicture "1" shows the
		// video badge. Only the exact string "1" counts, so "true" or "01" shows no badge.
		if ("1".equals(StringUtil.mapValue("isVideo", map))) {
			holder.video.setImageResource(R.drawable.video);
			holder.video.setVisibility(View.VISIBLE);
		} else if ("1".equals(StringUtil.mapValue("isPicture", map))) {
			holder.video.setImageResource(R.drawable.tuwen);
			holder.video.setVisibility(View.VISIBLE);
		} else {
			// GONE takes up no space in the row and resets a recycled row that had a badge.
			holder.video.setVisibility(View.GONE);
		}
		String path = StringUtil.mapValue("imgPath", map);
		asyncImageLoader.showImage(holder.img, ImageCacher.EnumImageType.ZiXun, path);
		return convertView;
	}

	static class ViewHolder {
		ImageView img, video;
		TextView title, time, viewcount;
	}
}
