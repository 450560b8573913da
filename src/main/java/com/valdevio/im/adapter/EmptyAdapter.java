/*
 * Wraps an ArrayAdapter so that an empty list still shows one placeholder row, which it inflates
 * from a fixed layout. getCount and getItemViewType both look at the real item count: when it is
 * 0, the single row is the empty type and getView builds it in getEmptyView. Otherwise each row
 * goes to the subclass's getDataView. The last inflated empty view is remembered so that it can be
 * recognised and reused.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdevio.im.R;

import java.util.List;

public abstract class EmptyAdapter<T> extends ArrayAdapter<T> {
	public static final int TYPE_EMPUT = 0;
	public static final int TYPE_DATA = 1;
	protected Context context;
	protected LayoutInflater inflater;
	private View emptyView;

	public EmptyAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);

		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// An empty list still reports one row so the placeholder view is shown.
	@Override
	public int getCount() {
		int count = super.getCount();
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// Two types give placeholder and data rows separate recycle pools, so getDataView is
		// normally not handed the placeholder as convertView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position is ignored: with no items, the single reported row is the placeholder, and with
		// items, every row is data. For example, 0 items gives getCount 1 and type TYPE_EMPUT for
		// position 0.
		int count = super.getCount();

		if (count == 0) {
			return TYPE_EMPUT;
		} else {
			return TYPE_DATA;
		}
	}

	@Override
	public T getItem(int position) {
		// Returns null for the placeholder row instead of letting the superclass index an empty
		// list.
		if (super.getCount() > 0) {
			return super.getItem(position);
		}
		return null;
	}

	/**
	 * The real number of items, unlike getCount, which reports 1 for an empty list.
	 */
	public int getItemCount() {
		return super.getCount();
	}

	public boolean isEmput() {
		return getItemCount() == 0;
	}

	/**
	 * Compares by identity with the last placeholder inflated by getEmptyView.
	 */
	public boolean isEmputView(View convertView) {
		if (convertView == null) {
			return false;
		} else if (convertView == emptyView) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		int type = getItemViewType(position);
		if (type == TYPE_EMPUT) {
			v = getEmptyView(position, convertView, parent);
		} else {
			v = getDataView(position, convertView, parent);
		}

		return v;
	}

	public View getEmptyView(int position, View convertView, ViewGroup parent) {

		// The placeholder is reused only if it is the same view cached here. Any other convertView
		// is replaced by a fresh inflation, which also becomes the cached one.
		if (convertView != null && convertView == emptyView) {
		} else {
			convertView = inflater.inflate(R.layout.list_item_empty, null,
					false);
			emptyView = convertView;
		}

		return convertView;
	}

	protected abstract View getDataView(int position, View convertView,
			ViewGroup parent);
}
