/*
 * Fills a grid of organization menu entries, each with an icon, a label and an optional
 * unread-count badge. Cells are inflated once from the configured layout, and their children are
 * cached in a ViewHolder kept as the tag. Every getView call rebinds the icon, text and badge from
 * the PopMenuItem at that position.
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
import com.valdevio.im.dialog.popMenu.PopMenuItem;

import java.util.List;

/**
 * 组织菜单适配器
 */
public class OrgMenuAdapter extends ArrayAdapter<PopMenuItem> {

    private int resource;
    private LayoutInflater inflater;

    public OrgMenuAdapter(Context context, List<PopMenuItem> list) {
        this(context, R.layout.grid_item_org_menu, list);
    }

    public OrgMenuAdapter(Context context, int resource, List<PopMenuItem> list) {
        super(context, resource, list);
        this.resource = resource;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null, false);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
            holder.tv_title = (TextView)convertView.findViewById(R.id.list_item_title);
            holder.tv_msgCount = (TextView)convertView.findViewById(R.id.list_item_count);

            convertView.setTag(holder);
        }else{
            // A recycled cell already carries its holder, so the lookups done at inflation are
            // skipped.
            holder = (ViewHolder)convertView.getTag();
        }

        PopMenuItem item = getItem(position);
        // getIcon is used as a drawable resource id.
        holder.iv_icon.setImageResource(item.getIcon());
        holder.tv_title.setText(item.getText());

        // The badge shows only for a positive count; for example, 3 shows "3", while zero or a
        // negative count hides it. Both branches set visibility because a recycled cell keeps its
        // previous state.
        if(item.getMsgCount() > 0){
            holder.tv_msgCount.setVisibility(View.VISIBLE);
            holder.tv_msgCount.setText(String.valueOf(item.getMsgCount()));
        }else{
            holder.tv_msgCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder{
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_msgCount;
    }
}
