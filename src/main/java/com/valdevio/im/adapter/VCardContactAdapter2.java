/*
 * Shows contacts as an icon and a text line, with its own email and phone icon pair. The text has
 * a suffix naming where the contact came from. It is a plain ArrayAdapter with its own inflater,
 * and row views are kept in a ViewHolder stored as the view's tag. The two-argument constructor
 * picks list_item_vcard_contact3, and the field's initial layout is always replaced.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardContact;

import java.util.List;

/**
 * 个人信息联系方式适配器
 *
 */
public class VCardContactAdapter2 extends ArrayAdapter<VCardContact> {
    private int resource = R.layout.list_item_vcard_contact;
    private LayoutInflater inflater;

    public VCardContactAdapter2(Context context, int resource, List<VCardContact> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public VCardContactAdapter2(Context context, List<VCardContact> objects) {
        this(context, R.layout.list_item_vcard_contact3, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null, false);
            holder = new VCardContactAdapter2.ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            // In this layout the contact text goes into the view with id list_item_title.
            holder.tv_content = (TextView) convertView.findViewById(R.id.list_item_title);
            convertView.setTag(holder);
        } else {
            holder = (VCardContactAdapter2.ViewHolder) convertView.getTag();
        }

        VCardContact item = this.getItem(position);

        if ("email".equals(item.getContactType()))// 邮箱
        {
            holder.iv_icon.setImageResource(R.drawable.icon_mail2);
        } else {
            holder.iv_icon.setImageResource(R.drawable.icon_phone2);
        }
        String contactString = item.getContact();
        // Account contacts get the account suffix and company contacts the company suffix; any
        // other source type shows the bare contact.
        if(item.getFromType() == VCardContact.FROM_TYPE_ACCOUNT) {
            contactString = contactString + getContext().getString(R.string.vcard_contact_fromtype_account);
        }else if(item.getFromType() == VCardContact.FROM_TYPE_COMPANY) {
            contactString = contactString + getContext().getString(R.string.vcard_contact_fromtype_company);
        }
        holder.tv_content.setText(contactString);

        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_icon;
        TextView tv_content;
    }
}
