/*
 * Lists HonorItem entries, each row showing the honor and its organization in two text views. The
 * view holder is kept in the row's tag so recycled rows skip the lookups.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;

import java.util.List;

public class HonorAdapter extends ArrayAdapter<HonorItem> {

    private static class ViewHolder {
        TextView tv_honor;
        TextView tv_organization;
    }

    /**
     * This is the row layout, and it must contain list_item_honor and list_item_org.
     */
    private int resource;

    public HonorAdapter(Context context, List<HonorItem> objects) {
        this(context, R.layout.list_item_honor, objects);
    }

    public HonorAdapter(Context context, int resource, List<HonorItem> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated through getContext() without a parent; the holder stored below
            // spares findViewById calls when the view is reused.
            convertView = View.inflate(getContext(), this.resource, null);
            viewHolder.tv_honor = (TextView) convertView
                    .findViewById(R.id.list_item_honor);
            viewHolder.tv_organization = (TextView) convertView
                    .findViewById(R.id.list_item_org);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HonorItem item = getItem(position);
        viewHolder.tv_honor.setText(item.getHonor());
        viewHolder.tv_organization.setText(item.getOrganization());

        return convertView;
    }

}
