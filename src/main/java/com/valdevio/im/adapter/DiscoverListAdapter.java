/*
 * Renders menu items as list rows with a title, optional body text and an icon. Each row shows
 * either a forward indicator or an extra section with a remotely loaded head image and an optional
 * point. getView reuses rows through a holder kept in the row's tag, then sets every view's
 * visibility on each call, so that state from a recycled row never carries over. The oneLine flag,
 * set from outside, hides the body text on all rows.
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
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscoverListAdapter extends ArrayAdapter<DescoverMenuItem> {
	private int resource;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions iconOpt;
	/**
	 * Read on every getView call. A change is applied only as rows are next drawn.
	 */
	private boolean oneLine;

	public DiscoverListAdapter(Context context, List<DescoverMenuItem> list) {
		this(context, R.layout.list_item_discover, list);
	}

	public DiscoverListAdapter(Context context, int resource,
			List<DescoverMenuItem> list) {
		super(context, resource, list);

		this.resource = resource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// The user image options apply to the head image in the extra section.
		iconOpt = ImageLoadUtils.getUserOpt();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing null as the parent means the layout's root layout parameters are not applied
			// when the row is inflated.
			convertView = inflater.inflate(resource, null, false);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.tv_text = (TextView)convertView.findViewById(R.id.list_item_text);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			holder.v_go = convertView.findViewById(R.id.list_item_go);
			holder.v_more = convertView.findViewById(R.id.list_item_more);
			holder.iv_more_head = (ImageView) convertView
					.findViewById(R.id.list_item_more_head);
			holder.v_more_point = convertView.findViewById(R.id.list_item_more_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DescoverMenuItem item = getItem(position);
		holder.tv_title.setText(item.getTitle());
		
		// Both branches set the visibility, because a recycled row may still have the state from
		// its previous item.
		if(oneLine){
			holder.tv_text.setVisibility(View.GONE);
		}
		else{
			holder.tv_text.setVisibility(View.VISIBLE);
			holder.tv_text.setText(item.getContent());
		}

		holder.iv_icon.setImageResource(item.getIcon());

		// Exactly one of v_more and v_go is visible. For example, with showMore true and showPoint
		// false, v_more and the head image show while v_go and the point are hidden.
		if (item.isShowMore()) {
			holder.v_more.setVisibility(View.VISIBLE);
			holder.v_go.setVisibility(View.GONE);
			imageLoader.displayImage(item.getHead(), holder.iv_more_head,
					iconOpt);
			// The point is updated only in this branch. When showMore is false, the whole v_more
			// section is gone, so the point's stale state is not seen.
			holder.v_more_point.setVisibility(item.isShowPoint()?View.VISIBLE:View.GONE);
		} else {
			holder.v_more.setVisibility(View.GONE);
			holder.v_go.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	static final class ViewHolder {
		TextView tv_title;
		TextView tv_text;
		ImageView iv_icon;
		View v_go;
		View v_more;
		ImageView iv_more_head;
		View v_more_point;
	}

	public boolean isOneLine() {
		return oneLine;
	}

	public void setOneLine(boolean oneLine) {
		this.oneLine = oneLine;
	}
}
