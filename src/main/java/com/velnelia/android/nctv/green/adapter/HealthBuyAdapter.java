/*
 * Shows the goods list from a list of maps that the caller owns, so the caller adds rows and
 * notifies. getView binds each row: name and price are shown as given, and mktprice gets the "原价："
 * prefix when present. The image is fetched through AsyncImageLoader with the HealthBuy cache
 * type.
 */
package com.velnelia.android.nctv.green.adapter;

import android.content.Context;
import android.graphics.Paint;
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
 * Goods rows (item_health_buy): image, name, price (already "￥x元" or "") and the original price
 * struck through.
 */
public class HealthBuyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so getCount reflects the caller's current list.
	 */
	private List<Map<String, Object>> data;
	/**
	 * One loader per adapter, created from the context given at construction.
	 */
	private AsyncImageLoader asyncImageLoader;

	public HealthBuyAdapter(Context context, List<Map<String, Object>> data,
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
			convertView = inflater.inflate(R.layout.item_health_buy, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.goods_img);
			holder.name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.original_price = (TextView) convertView.findViewById(R.id.original_price);
			// The strike-through and anti-alias flags are set once, when the row is inflated.
			// Recycled rows keep them, so binding does not need to set them again.
			holder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
			holder.original_price.getPaint().setAntiAlias(true);//抗锯齿
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		holder.name.setText(StringUtil.mapValue("name", map));
		holder.price.setText(StringUtil.mapValue("price", map));
		// mktprice is raw: "" or "null" shows nothing.
		String mktprice = StringUtil.mapValue("mktprice", map);
		// Example: mktprice "99" shows "原价：99". "" or "null" clears the text, so a reused row does
		// not keep the previous item's price.
		holder.original_price.setText(!mktprice.equals("") && !mktprice.equals("null") ? "原价：" + mktprice : "");
		String url = StringUtil.mapValue("image_default", map);
		asyncImageLoader.showImage(holder.img, ImageCacher.EnumImageType.HealthBuy, url);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView name, price, original_price;
	}
}
