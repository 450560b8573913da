/*
 * Generic ArrayAdapter that shows one line of text per item, taken from IShowText.getShowText, in
 * whatever row layout the caller passes. That layout must contain a TextView with id
 * list_item_text.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.dataFramework.model.IShowText;

import com.valdevio.im.R;

import java.util.List;

/**
 * One text row per item (its getShowText) in the given row layout; getItem returns the item
 * itself.
 */
public class TextAdapter<T extends IShowText> extends ArrayAdapter<T> {

    /**
     * Kept so getView can inflate the caller's layout itself.
     */
    private int resource;
    private LayoutInflater inflater;

    public TextAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_text;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null, false);
            tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            // The TextView is the tag, so recycled rows skip the lookup.
            convertView.setTag(tv_text);
        } else {
            tv_text = (TextView) convertView.getTag();
        }
        // Each item supplies its own text, so one adapter serves any IShowText type.
        tv_text.setText(getItem(position).getShowText());
        return convertView;
    }
}
