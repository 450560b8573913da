/*
 * Shows each contact in a management list: an email or phone icon by type, the contact as title,
 * and a subtitle listing its flags. It overrides getDataView of EmptyAdapter, using the inflater
 * and context it inherits. Row views are kept in a ViewHolder stored as the view's tag.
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
 * 描述: 个人信息联系方式适配器 联系方式管理列表项
 * </p>
 * 
 */
public class VCardContactManagerAdapter extends EmptyAdapter<VCardContact> {
	/**
	 * Replaced by the constructor argument; the two-argument constructor passes
	 * list_item_vcard_contact2.
	 */
	private int resource = R.layout.list_item_vcard_contact2;

	public VCardContactManagerAdapter(Context context, int resource,
			List<VCardContact> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	public VCardContactManagerAdapter(Context context,
			List<VCardContact> objects) {
		this(context, R.layout.list_item_vcard_contact2, objects);
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(resource, null, false);
			holder = new ViewHolder();

			holder.tv_title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.list_item_icon);
			holder.tv_text = (TextView) convertView
					.findViewById(R.id.list_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VCardContact item = this.getItem(position);

		if ("email".equals(item.getContactType()))// 邮箱
		{
			holder.iv_icon.setImageResource(R.drawable.icon_email);
		} else {
			holder.iv_icon.setImageResource(R.drawable.icon_phone);
		}
		holder.tv_title.setText(item.getContact());

		// Each flag label is appended with a trailing comma, and the last comma is removed
		// afterwards. Both flags give the two labels joined by one comma, one flag gives its label
		// alone, and no flags give an empty subtitle.
		StringBuilder sb = new StringBuilder();
		if (item.checkIsFrist())// 第一联系方式
		{
			sb.append(context.getString(R.string.contact_frist)).append(",");
		}
		if (item.isPrivacy())// 隐私
		{
			sb.append(context.getString(R.string.contact_private)).append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		holder.tv_text.setText(sb.toString());

		return convertView;
	}

	private static class ViewHolder {

		ImageView iv_icon;
		TextView tv_title;
		TextView tv_text;

	}

}
