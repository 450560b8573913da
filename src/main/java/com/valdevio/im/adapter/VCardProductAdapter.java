/*
 * Fills product rows with a name, a description and a thumbnail of the product's first photo.
 * EmptyAdapter calls getDataView, which inflates the layout given at construction and caches the
 * title, text and icon views in a ViewHolder on the row's tag. Thumbnails load through the shared
 * ImageLoader singleton using display options from ImageLoadUtils, and the loader fills the
 * ImageView when the image is ready.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VCardProductAdapter extends EmptyAdapter<VCardProduct> {

	private static class ViewHolder {
		TextView tv_title, tv_text;
		ImageView iv_icon;
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions imageIconOpt;
	private int resource;

	public VCardProductAdapter(Context context, List<VCardProduct> objects) {
		// Without an explicit layout, rows use list_item_product2, which must contain the title,
		// text and icon ids looked up below.
		this(context, R.layout.list_item_product2, objects);
	}
	
	public VCardProductAdapter(Context context, int resource, List<VCardProduct> objects) {
		super(context, resource, objects);
		this.resource = resource;
		// The singleton is shared with every other adapter that loads images, so this adapter
		// holds only a reference to it.
		imageLoader = ImageLoader.getInstance();
		imageIconOpt = ImageLoadUtils.getImageOpt();
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The layout id stored by the constructor decides which row layout is used, so callers
			// can swap layouts with the same view ids.
			convertView = inflater.inflate(resource, null, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
			holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VCardProduct item = getItem(position);
		holder.tv_title.setText(item.getName());
		holder.tv_text.setText(item.getProductDesc());
		// Only the first photo's 150-size file is shown. A product with no photos gets
		// default_image set explicitly, which also replaces any thumbnail a recycled row still
		// shows from an earlier item.
		if (item.getPhotos().size() > 0) {
			imageLoader.displayImage(item.getPhotos().get(0).getShowFile150(), holder.iv_icon, imageIconOpt);
		} else {
			holder.iv_icon.setImageResource(R.drawable.default_image);
		}
		return convertView;
	}

}
