/*
 * Gives list rows a single title view, reusing inflated rows through a holder kept in each row's
 * tag. New rows are inflated and filled through setupHolder, and each row then goes to the
 * subclass's setupData. The ImageLoader singleton is held only for subclasses to use.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class DefaultTextBaseAdapter<T> extends ArrayAdapter<T> {

	protected Context mContext;
	protected ImageLoader imageLoader;
	protected int resource;

	public DefaultTextBaseAdapter(Context mContext, List<T> list) {
		this(mContext, R.layout.list_item_default, list);
	}

	/**
	 * The resource id is kept so that getView can inflate the same layout the superclass was
	 * given.
	 */
	public DefaultTextBaseAdapter(Context mContext, int resource, List<T> list) {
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
			setupHolder(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setupData(holder, position);
		return convertView;
	}

	/**
	 * Override this to look up extra views in a custom layout. It runs once per inflated row, not
	 * on reuse.
	 */
	protected void setupHolder(ViewHolder holder, View view) {
		holder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
	}

	/**
	 * Must set the title on every call, because a recycled row keeps its previous text.
	 */
	protected abstract void setupData(ViewHolder holder, int position);

	protected static class ViewHolder {
		public TextView tv_title;
	}
}
