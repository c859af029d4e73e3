package com.ixreno.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.beans.YhQuanBean;
import com.ixreno.iwaimai.R;
import com.ixreno.util.AsyncImageBitmapLoader;
import com.ixreno.util.StringUtils;

import java.util.List;

/**
 * One row per coupon. Logos load asynchronously and are matched back to their row through a URL
 * tag on the logo view.
 */
public class YhQuanAdapter extends ArrayAdapter<YhQuanBean> {
	private static final String TAG = "YhQuanAdapter";

	private LayoutInflater inflater;
	private AsyncImageBitmapLoader asyncImageLoader;
	private ListView listView;
	private Context context;
	private int userId;

	static class Holder {
		ImageView		yh_logo;
		TextView		yh_name;
		TextView		yh_entname;
		TextView		yh_use_time;
	}

	public YhQuanAdapter(Activity activity, List<YhQuanBean> imageAndTexts, ListView listView, int userId) {
		// Resource id 0 is never used, because getView always inflates its own layout instead of
		// letting ArrayAdapter build the row.
		super(activity, 0, imageAndTexts);
		this.listView = listView;
		asyncImageLoader = new AsyncImageBitmapLoader();
		inflater = activity.getLayoutInflater();
		this.context = activity;
		this.userId = userId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the item from the adapter
		final YhQuanBean yh_quan = getItem(position);

		// Holder pattern
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.youhui_item, null);

			holder = new Holder();
			holder.yh_logo = (ImageView) convertView.findViewById(R.id.yh_logo);
			holder.yh_name = (TextView) convertView.findViewById(R.id.yh_name);
			holder.yh_entname = (TextView) convertView.findViewById(R.id.yh_entname);
			holder.yh_use_time = (TextView) convertView.findViewById(R.id.yh_use_time);

			// The holder rides on the row so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// coupon logo
		String imageUrl = StringUtils.trim(yh_quan.getYhLogo());
		// The tag must be set before loading starts. A callback for a URL this row no longer shows
		// then finds no view and draws nothing.
		holder.yh_logo.setTag(imageUrl);
		if (StringUtils.isNotEmpty(imageUrl)) {
			// Here we use the AsyncImageLoader with the ImageCallback interface to asynchronously load the image url.
			Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageBitmapLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					// The search runs inside listView, so that field must be the list this adapter
					// is attached to.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					// imageViewByTag can be null if the row has been recycled for another url
					if (imageViewByTag != null && imageDrawable != null) {
						imageViewByTag.setImageBitmap(imageDrawable);
					}
				}
			});
			// Show the cached image if there is one, otherwise a loading placeholder
			if (cachedImage == null) {
				// The placeholder also covers any bitmap left over from the row this view was
				// recycled from.
				holder.yh_logo.setImageResource(R.drawable.loading);
			} else {
				holder.yh_logo.setImageBitmap(cachedImage);
			}
		} else {
			// No logo: clear what the recycled row showed, as a new row shows nothing.
			holder.yh_logo.setImageDrawable(null);
		}

		// 优惠券名称
		holder.yh_name.setText(yh_quan.getYhName());

		// 商家名称
		holder.yh_entname.setText("可用于：" + yh_quan.getEntName());

		// 有效期
		holder.yh_use_time.setText("有效期：" + yh_quan.getStartTime() + "至" + yh_quan.getEndTime());

		return convertView;
	}

}
