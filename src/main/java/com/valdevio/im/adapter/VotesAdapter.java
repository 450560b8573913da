/*
 * Shows vote entries as single-line rows. getView inflates the configured layout when needed,
 * caches the votes_message TextView in a ViewHolder tag and sets it to the text that each item
 * returns through the IShowText interface.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.IShowText;
import com.valdevio.im.dataFramework.model.Votes;

import java.util.List;

public class VotesAdapter extends ArrayAdapter<Votes> {

	private int resource;
	private LayoutInflater inflater;

	private static class ViewHolder {
		TextView text;
	}

	public VotesAdapter(Context context, List<Votes> objects) {
		// The default row layout is list_item_like, which must contain the votes_message id.
		this(context, R.layout.list_item_like, objects);
	}
	
	public VotesAdapter(Context context, int resource, List<Votes> objects) {
		super(context, resource, objects);
		this.resource = resource;
		// ArrayAdapter does not expose its inflater, so this adapter gets one from the context for
		// getView.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.votes_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Assigning a Votes item to IShowText compiles only because Votes implements that
		// interface, and the row text comes solely from getShowText.
		IShowText item = getItem(position);
		holder.text.setText(item.getShowText());
		return convertView;
	}

}
