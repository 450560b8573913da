/*
 * Binds a list of Information items to rows showing title, description, creation date and a cover
 * image. getView inflates the configured layout once for each new row and keeps its four child
 * views in a ViewHolder stored as the row's tag. On every call it refills those views from the
 * item at that position, handing the cover to the shared Universal Image Loader instance with the
 * options from ImageLoadUtils.getEmptyOpt().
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
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 二级信息流适配器
 *
 */
public class SubInformationAdapter extends ArrayAdapter<Information> {

	/**
	 * Layout inflated for each new row; the two-argument constructor sets it to
	 * list_item_inforamtion_sub.
	 */
	private int resource;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions iconOpt;

	public SubInformationAdapter(Context context, List<Information> objects) {
		this(context, R.layout.list_item_inforamtion_sub, objects);
	}

	public SubInformationAdapter(Context context, int resource, List<Information> objects) {
		super(context, resource, objects);
		this.resource = resource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance();
		this.iconOpt = ImageLoadUtils.getEmptyOpt();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(resource, null, false);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.list_item_content);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.list_item_date);
			
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was inflated, so the
			// findViewById lookups run only once per row view.
			holder = (ViewHolder) convertView.getTag();
		}

		Information item = this.getItem(position);

		holder.tv_title.setText(item.getTitle());
		holder.tv_content.setText(item.getDescription());
		holder.tv_date.setText(item.getCreateDate());
		// Called on every bind, so a recycled row gets this item's cover instead of keeping the
		// image of the item it showed before.
		imageLoader.displayImage(item.getCover(), holder.iv_icon, iconOpt);
		return convertView;
	}

	static final class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		TextView tv_date;
		ImageView iv_icon;
	}

}
