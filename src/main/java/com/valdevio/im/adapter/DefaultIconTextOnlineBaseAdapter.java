/*
 * Gives list rows an icon and a title, with the ImageLoader singleton kept for subclasses to load
 * icons from remote sources. getView inflates the layout and finds both views only for new rows,
 * keeps them in a holder tagged on the row, and passes every row to the subclass's setupData.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class DefaultIconTextOnlineBaseAdapter<T> extends
		ArrayAdapter<T> {

	protected Context mContext;
	protected ImageLoader imageLoader;
	protected int resource;

	public DefaultIconTextOnlineBaseAdapter(Context mContext, List<T> list) {
		this(mContext, R.layout.list_item_default_online, list);
	}

	/**
	 * A custom layout must contain the icon and title ids that getView looks up.
	 */
	public DefaultIconTextOnlineBaseAdapter(Context mContext, int resource,
			List<T> list) {
		super(mContext, resource, list);
		this.resource = resource;
		this.mContext = mContext;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, resource, null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.list_item_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setupData(holder, position);

		return convertView;
	}

	/**
	 * Runs for both new and recycled rows, so each call should set the icon and the title afresh.
	 */
	protected abstract void setupData(ViewHolder holder, int position);

	public static class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_title;

		/**
		 * Because the constructor is protected, other packages can read holders handed to
		 * setupData but cannot create new ones.
		 */
		protected ViewHolder() {
		}
	}
}
