/*
 * Shows philanthropy records as list rows of reason, money and supplies, built directly on
 * ArrayAdapter rather than EmptyAdapter. The constructor gets a LayoutInflater from the context's
 * system service. getView uses that inflater to build a row only when the list offers no recycled
 * view, and it caches the three TextViews in a ViewHolder stored as the view tag so that later
 * binds skip findViewById.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardPhilanthropy;

import java.util.List;

public class VCardPhilanthropyAdapter2 extends ArrayAdapter<VCardPhilanthropy> {

	private int resource;
	private LayoutInflater inflater;

	private static class ViewHolder {
		TextView tv_reason, tv_money, tv_supplies;
	}

	public VCardPhilanthropyAdapter2(Context context, List<VCardPhilanthropy> objects) {
		// Supplies a default layout id and delegates to the full constructor.
		this(context, R.layout.list_item_company, objects);
	}

	public VCardPhilanthropyAdapter2(Context context, int resource, List<VCardPhilanthropy> objects) {
		super(context, resource, objects);
		this.resource = resource;
		// getView needs its own inflater here, because this class does not extend EmptyAdapter,
		// which provides one to the other adapters.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_vcard_philanthropy, null, false);
			holder = new ViewHolder();
			holder.tv_reason = (TextView) convertView.findViewById(R.id.mysetting_philanthropy_reason);
			holder.tv_money = (TextView) convertView.findViewById(R.id.mysetting_philanthropy_money);
			holder.tv_supplies = (TextView) convertView.findViewById(R.id.mysetting_philanthropy_supplies);
			convertView.setTag(holder);
		} else {
			// The tag was set in the inflate branch, so every recycled row from this adapter holds
			// a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		VCardPhilanthropy item = getItem(position);
		holder.tv_reason.setText(item.getReason());
		// The amount is converted with String.valueOf, so setText receives text rather than a raw
		// number.
		holder.tv_money.setText(String.valueOf(item.getMoney()));
		holder.tv_supplies.setText(item.getSupplies());
		return convertView;
	}

}
