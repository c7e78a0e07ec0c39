/*
 * Shows health articles from a list of maps that the caller owns. getView sets the title as text
 * and passes content through unchanged when it is a CharSequence. It also asks AsyncImageLoader
 * for a thumbnail, whose path firstSmallPath pulls out of the imagePaths value.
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

import org.json.JSONArray;
import org.json.JSONException;

import util.StringUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;
import util.view.xlistview.XListView;

/**
 * Health information rows (item_health_info): title, content (a Spanned) and the first small
 * image of "imagePaths".
 */
public class HealthlListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;
	private AsyncImageLoader asyncImageLoader;

	public HealthlListAdapter(Context context, List<Map<String, Object>> data,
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
			convertView = inflater.inflate(R.layout.item_health_info, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		holder.title.setText(StringUtil.mapValue("title", map));
		// content is a Spanned, so it is set as a CharSequence to keep its markup.
		Object content = map.get("content");
		// Any other type, or a missing content, becomes "", so a reused row never keeps the
		// previous article's text.
		holder.content.setText(content instanceof CharSequence ? (CharSequence) content : "");
		asyncImageLoader.showImage(holder.img, ImageCacher.EnumImageType.HealthSmall, firstSmallPath(map.get("imagePaths")));
		return convertView;
	}

	/**
	 * imagePaths is the JSON text of [{smallPath, largetPath}, ...] or "". The first smallPath is
	 * the thumbnail. A plain (non-array) value is taken as the path itself.
	 */
	private static String firstSmallPath(Object imagePaths) {
		// null and whitespace-only values both end up as "", which is returned unchanged.
		String text = imagePaths == null ? "" : imagePaths.toString().trim();
		String path = text;
		// Only text that starts with "[" is parsed; for example, "/img/a.jpg" is returned as it
		// is.
		if (text.startsWith("[")) {
			try {
				JSONArray array = new JSONArray(text);
				// Example: [{"smallPath":"s1.jpg","largetPath":"l1.jpg"}] gives "s1.jpg". "[]"
				// gives "", and so does a first object without smallPath, through optString's
				// fallback.
				path = array.length() > 0 ? array.getJSONObject(0).optString("smallPath", "") : "";
			} catch (JSONException e) {
				// Malformed JSON, or a first element that is not an object, gives "" instead of
				// passing the broken text on as a path.
				path = "";
			}
		}
		return path;
	}

	static class ViewHolder {
		ImageView img;
		TextView title, content;
	}
}
