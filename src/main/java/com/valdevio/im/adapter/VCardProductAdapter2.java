/*
 * Lists products as rows with a name, a description and an icon image, on a plain ArrayAdapter.
 * The constructor stores the row layout, takes the shared ImageLoader and its display options, and
 * gets a LayoutInflater. getView inflates only when no recycled row is offered, then binds text
 * and starts an image load for the item's icon URL into the cached ImageView.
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

public class VCardProductAdapter2 extends ArrayAdapter<VCardProduct> {

	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageIconOpt;
	private LayoutInflater inflater;

	private static class ViewHolder {
		TextView tv_title, tv_text;
		ImageView iv_icon;
		View v_go;
	}

	public VCardProductAdapter2(Context context, List<VCardProduct> objects) {
		// The default row layout is list_item_product3. A caller-supplied layout must still
		// contain list_item_title, list_item_text and list_item_icon.
		this(context, R.layout.list_item_product3, objects);
	}

	public VCardProductAdapter2(Context context, int resource, List<VCardProduct> objects) {
		super(context, resource, objects);
		this.resource = resource;
		imageLoader = ImageLoader.getInstance();
		imageIconOpt = ImageLoadUtils.getImageOpt();
		// ArrayAdapter does not expose its inflater, so this adapter keeps its own for getView.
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VCardProduct item = getItem(position);
		holder.tv_title.setText(item.getName());
		holder.tv_text.setText(item.getProductDesc());
		// Unlike the photo-based adapters, the image comes straight from the product's icon URL,
		// with no fallback branch. How a missing URL is shown is left to the loader and the
		// options from ImageLoadUtils.getImageOpt.
		imageLoader.displayImage(item.getIcon(), holder.iv_icon, imageIconOpt);
		
		return convertView;
	}

}
