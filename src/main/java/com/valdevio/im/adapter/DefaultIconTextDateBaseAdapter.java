/*
 * Builds list rows that show a title, a date and an icon for any item type, with a view holder so
 * that recycled rows skip repeated view lookups. getView inflates a new row only when there is
 * none to reuse, fills the holder through setupHolder and stores it as the row's tag. Every row
 * then goes to the subclass's setupData. The DateUtils instance is shared for subclasses to format
 * the date text.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.util.DateUtils;

import java.util.List;

public abstract class DefaultIconTextDateBaseAdapter<T> extends ArrayAdapter<T> {
	protected int resource;
	protected Context mContext;
	protected DateUtils dateUtils;

	public DefaultIconTextDateBaseAdapter(Context mContext, List<T> list) {
		this(mContext, R.layout.list_item_default_icon_text_date, list);
	}

	/**
	 * The layout passed here must contain the title, date and icon ids that setupHolder looks up,
	 * or those holder fields stay null.
	 */
	public DefaultIconTextDateBaseAdapter(Context mContext, int resource,
			List<T> list) {
		super(mContext, resource, list);
		this.resource = resource;
		this.mContext = mContext;
		dateUtils = DateUtils.getInstance(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, resource, null);
			setupHolder(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setupData(holder, position);

		return convertView;
	}

	/**
	 * Runs only for newly inflated rows. An override that adds views should still set these three
	 * fields, because recycled rows get the holder back from their tag.
	 */
	protected void setupHolder(ViewHolder holder, View view) {
		holder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
		holder.tv_date = (TextView) view.findViewById(R.id.list_item_date);
		holder.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
	}
	
	/**
	 * Runs for every row, new or recycled, so it must set each view's content. Otherwise a
	 * recycled row keeps showing what it held for its previous item.
	 */
	protected abstract void setupData(ViewHolder holder,int position);
	
	protected static class ViewHolder {
		public TextView tv_title;
		public TextView tv_date;
		public ImageView iv_icon;
	}
}
