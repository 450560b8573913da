package com.valdevio.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.SelectBase;

import java.util.List;

/**
 * The country list: each row shows the name followed by its code, with the selection mark of
 * SelectItemListAdapter. The list given is the one shown, so items added to it later appear after
 * notifyDataSetChanged.
 */
public class SelectItemListAdapter2 extends SelectItemListAdapter {

    public SelectItemListAdapter2(Context context, List<SelectBase> objects) {
        super(context, R.layout.list_item_select, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        SelectBase item = getItem(position);
        if (!TextUtils.isEmpty(item.getCode())) {
            ((ViewHolder) view.getTag()).tv_text.setText(item.getShowName() + "  +" + item.getCode());
        }
        return view;
    }
}
