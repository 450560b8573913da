/*
 * Binds each philanthropy record to a list row that shows its reason, money amount and supplies.
 * EmptyAdapter calls getDataView for data rows. The method reuses a recycled row through a
 * ViewHolder kept in the view's tag, so the three TextView lookups run once per row view rather
 * than once per bind.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardPhilanthropy;

import java.util.List;

public class VCardPhilanthropyAdapter extends EmptyAdapter<VCardPhilanthropy> {

	private static class ViewHolder {
		/**
		 * References to the row's three text fields, filled once when the row is first inflated.
		 */
		TextView tv_reason, tv_money, tv_supplies;
	}

	public VCardPhilanthropyAdapter(Context context, List<VCardPhilanthropy> objects) {
		super(context, R.layout.list_item_company, objects);
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_vcard_philanthropy, null, false);
			holder = new ViewHolder();
			holder.tv_reason = (TextView) convertView.findViewById(R.id.mysetting_philanthropy_reason);
			holder.tv_money = (TextView) convertView.findViewById(R.id.mysetting_philanthropy_money);
			holder.tv_supplies = (TextView) convertView.findViewById(R.id.mysetting_philanthropy_supplies);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was attached when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		VCardPhilanthropy item = getItem(position);
		holder.tv_reason.setText(item.getReason());
		// String.valueOf turns the amount into text, so a value of 500 is shown as "500".
		holder.tv_money.setText(String.valueOf(item.getMoney()));
		holder.tv_supplies.setText(item.getSupplies());
		return convertView;
	}

}
