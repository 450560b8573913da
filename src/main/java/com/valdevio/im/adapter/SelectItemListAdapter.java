package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valdevio.im.dataFramework.model.SelectBase;

import java.util.List;

/**
 * A multi-select list: like SubSelectAdapter without icons, but every item whose isSelected()
 * is true shows the mark.
 */
public class SelectItemListAdapter extends SubSelectAdapter<SelectBase> {

    public SelectItemListAdapter(Context context, int resource, List<SelectBase> objects) {
        super(context, resource, objects);
        setShowIcon(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.v_selectMark.setVisibility(getItem(position).isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
