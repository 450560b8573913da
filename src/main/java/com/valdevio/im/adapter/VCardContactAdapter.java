/*
 * Shows each VCardContact as an icon and its contact text, using the email icon when the contact
 * type is email and the phone icon otherwise. It overrides getDataView of EmptyAdapter, uses that
 * class's inflater, and keeps row views in a ViewHolder stored as the view's tag.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardContact;

import java.util.List;

/**
 * 
 * <p>
 * 描述: 个人信息联系方式适配器
 * </p>
 * 
 */
public class VCardContactAdapter extends EmptyAdapter<VCardContact> {
	/**
	 * The initializer is always overwritten, because both constructors go through the
	 * three-argument one.
	 */
	private int resource = R.layout.list_item_vcard_contact; 

	public VCardContactAdapter(Context context,    int resource,
			List<VCardContact> objects) {
		 super(context, resource, objects);
		 this.resource=resource;
	}
	public VCardContactAdapter(Context context, List<VCardContact> objects) {
		 this(context,R.layout.list_item_vcard_contact,objects);
	}
	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(resource, null, false);
			holder = new ViewHolder();

			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.list_item_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VCardContact item = this.getItem(position);

		// Calling equals on the constant keeps a null type from throwing; null and every type
		// other than email get the phone icon.
		if ("email".equals(item.getContactType()))// 邮箱
		{
			holder.iv_icon.setImageResource(R.drawable.icon_email);
		} else {
			holder.iv_icon.setImageResource(R.drawable.icon_phone);
		}
		holder.tv_content.setText(item.getContact());

		return convertView;
	}

 

	private static class ViewHolder {

		ImageView iv_icon;
		TextView tv_content;
	}

}
