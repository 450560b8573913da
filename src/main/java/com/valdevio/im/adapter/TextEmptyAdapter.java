/*
 * Gives each item of the list one text row showing its getShowText. Each row is inflated from the
 * layout resource, and its TextView is kept in the row's tag, so a recycled row skips the lookup.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.IShowText;

import java.util.List;

/**
 * One text row per item (its getShowText); an empty list shows the empty placeholder row.
 */
public class TextEmptyAdapter<T extends IShowText> extends EmptyAdapter<T> {

	private int resource;

	public TextEmptyAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	public TextEmptyAdapter(Context context, List<T> objects) {
		// The default layout must contain a TextView with id list_item_text.
		this(context, R.layout.list_item_text, objects);
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		TextView tv_text;
		if (convertView == null) {
			convertView = this.inflater.inflate(resource, null, false);
			tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
			convertView.setTag(tv_text);
		} else {
			// A recycled row is assumed to come from this method, so its tag is the TextView
			// stored above.
			tv_text = (TextView) convertView.getTag();
		}
		tv_text.setText(getItem(position).getShowText());
		return convertView;
	}
}
