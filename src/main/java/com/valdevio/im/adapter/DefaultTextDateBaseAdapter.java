/*
 * Gives list rows a title and a date, with the shared DateUtils instance kept for subclasses to
 * format dates. getView inflates a row only when nothing can be reused, lets setupHolder fill the
 * holder, stores it as the row's tag and then calls the subclass's setupData for every row.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.util.DateUtils;

import java.util.List;

public abstract class DefaultTextDateBaseAdapter<T> extends ArrayAdapter<T> {
	protected int resource;
	protected Context mContext;
	protected DateUtils dateUtils;

	public DefaultTextDateBaseAdapter(Context mContext, List<T> list) {
		this(mContext, R.layout.list_item_default_text_date, list);
	}

	/**
	 * The layout must provide the title and date ids that setupHolder looks up.
	 */
	public DefaultTextDateBaseAdapter(Context mContext, int resource,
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
	 * Runs only for newly inflated rows. Recycled rows get this holder back from their tag.
	 */
	protected void setupHolder(ViewHolder holder, View view) {
		holder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
		holder.tv_date = (TextView) view.findViewById(R.id.list_item_date);
	}
	
	/**
	 * Should set both the title and the date each time, since recycled rows keep their old values.
	 */
	protected abstract void setupData(ViewHolder holder,int position);
	
	protected static class ViewHolder {
		public TextView tv_title;
		public TextView tv_date;
	}
}
