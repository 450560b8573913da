/*
 * Fills a company list row from each VCardCompany: name, office, website, address, mobile, email,
 * and a yes/no certification line. It overrides getDataView of EmptyAdapter and uses the inflater
 * that class provides. Row views are kept in a ViewHolder stored as the view's tag.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardCompany;

import java.util.ArrayList;

/**
 * 
 * <p>
 * 描述: 公司列表的适配器
 * </p>
 * 
 */
public class VCardCompanyAdapter extends EmptyAdapter<VCardCompany> {
	

	public VCardCompanyAdapter(Context context,
			ArrayList<VCardCompany> objects) {
		super(context, R.layout.list_item_company, objects);
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) 
	{

		ViewHolder holder;
		if (convertView == null) {
			// Inflates list_item_company directly, the same layout the constructor passes to the
			// superclass.
			convertView = this.inflater.inflate(R.layout.list_item_company, null, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.mysetting_company_name);
			holder.position = (TextView) convertView
					.findViewById(R.id.mysetting_company_position);
			holder.website = (TextView) convertView
					.findViewById(R.id.mysetting_company_website);
			holder.attestation = (TextView) convertView
					.findViewById(R.id.mysetting_company_attestation);
			holder.address = (TextView) convertView
					.findViewById(R.id.mysetting_company_address);
			holder.mobile = (TextView) convertView
					.findViewById(R.id.mysetting_company_phone);
			holder.email = (TextView) convertView
					.findViewById(R.id.mysetting_company_email);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VCardCompany item =                                          this.getItem(position);
		holder.name.setText(item.getName());
		// The position field shows the company's office value.
		holder.position.setText(item.getOffice());
		holder.website.setText(item.getUrlAddress());
		holder.address.setText(item.getAddress());
		holder.mobile.setText(item.getMobile());
		holder.email.setText(item.getEmail());
		// Only the value 1 shows the boolean_true text; 0 or any other value shows boolean_false.
		if(item.getIsTrue()==1){
			holder.attestation.setText(R.string.boolean_true);
		}else{
			holder.attestation.setText(R.string.boolean_false);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView position;
		TextView website;
		TextView address;
		TextView mobile;
		TextView email;
		TextView attestation;
	}

}
