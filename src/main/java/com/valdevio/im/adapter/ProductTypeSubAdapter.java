/*
 * Adapter over a ProductTypeList that shows each type's name in one bordered text cell.
 * setSelectCode stores a code, and the next getView draws the cell whose code matches it with the
 * selected border. Recycled cells keep their TextView on the view's tag.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ProductType;
import com.valdevio.im.dataFramework.model.list.ProductTypeList;

/**
 * Lists product types one per cell, drawing the cell whose code equals selectCode with the
 * selected border.
 */
public class ProductTypeSubAdapter extends BaseAdapter {

    private ProductTypeList list;
    private String selectCode;
    private LayoutInflater inflater;

    /**
     * A null list is replaced with an empty one, so getCount never sees null.
     */
    public ProductTypeSubAdapter(Context context, ProductTypeList list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        if (this.list == null) {
            this.list = new ProductTypeList();
        }
    }

    public int getCount() {
        // Safe from null because the constructor swaps a null list for an empty one.
        return list.size();
    }

    public ProductType getItem(int postion) {
        return list.get(postion);
    }

    public long getItemId(int postion) {
        // The position doubles as the id; the list's items carry no id here.
        return postion;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_text;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_product_type_sub, null, false);
            tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            // The TextView itself is the tag, with no holder class.
            convertView.setTag(tv_text);
        } else {
            tv_text = (TextView) convertView.getTag();
        }

        ProductType item = getItem(position);
        tv_text.setText(item.getShowName());
        // A null or empty selectCode selects nothing; with "A1", only the type whose code is "A1"
        // is highlighted. Both branches set a background, so a recycled cell never keeps an old
        // highlight.
        if (selectCode != null && !selectCode.isEmpty() && selectCode.equals(item.getCode())) {
            tv_text.setBackgroundResource(R.drawable.bg_border_light_select);
        } else {
            tv_text.setBackgroundResource(R.drawable.bg_border_light);
        }
        return convertView;
    }

    public void setSelectCode(String selectCode) {
        // Nothing is redrawn here; the caller must call notifyDataSetChanged for the new selection
        // to show.
        this.selectCode = selectCode;
    }
}
