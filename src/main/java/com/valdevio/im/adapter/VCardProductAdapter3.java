/*
 * Builds product rows that show title, description, owner name, area, a thumbnail and a marker for
 * pending messages. getView inflates the configured layout once per row view and keeps six child
 * views in a ViewHolder on the tag. Each bind then sets every field again, including both
 * visibility states of the marker, so a recycled row never shows an earlier product's data.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VCardProductAdapter3 extends ArrayAdapter<VCardProduct> {

	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageIconOpt;
	private LayoutInflater inflater;

	private static class ViewHolder {
		TextView tv_title, tv_text, tv_username, tv_area;
		ImageView iv_icon;
		View v_point;
	}

	public VCardProductAdapter3(Context context, List<VCardProduct> objects) {
		// The default layout is list_item_product, which must provide the name, area and point ids
		// in addition to the title, text and icon ids.
		this(context, R.layout.list_item_product, objects);
	}

	public VCardProductAdapter3(Context context, int resource, List<VCardProduct> objects) {
		super(context, resource, objects);
		this.resource = resource;
		imageLoader = ImageLoader.getInstance();
		imageIconOpt = ImageLoadUtils.getImageOpt();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
			holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			holder.tv_username = (TextView) convertView.findViewById(R.id.list_item_name);
			holder.tv_area = (TextView) convertView.findViewById(R.id.list_item_area);
			// Kept as a plain View because only its visibility is changed.
			holder.v_point = convertView.findViewById(R.id.list_item_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VCardProduct item = getItem(position);
		holder.tv_title.setText(item.getName());
		holder.tv_text.setText(item.getProductDesc());
		holder.tv_username.setText(item.getUserName());
		holder.tv_area.setText(item.getArea());
		// The first photo's 150-size file is shown when one exists. Otherwise default_image is
		// set, which also clears a thumbnail left over on a recycled row.
		if (item.getPhotos().size() > 0) {
			imageLoader.displayImage(item.getPhotos().get(0).getShowFile150(), holder.iv_icon, imageIconOpt);
		} else {
			holder.iv_icon.setImageResource(R.drawable.default_image);
		}
		// A message count above zero shows the marker, and zero or less hides it. Both branches
		// are needed because a reused row may still have the marker visible from a previous item.
		if (item.getMessageCount() > 0) {
			holder.v_point.setVisibility(View.VISIBLE);
		} else {
			holder.v_point.setVisibility(View.GONE);
		}
		 
		return convertView;
	}

}
