/*
 * Shows PublicSettingItem rows, each made of a title and three image buttons that display and
 * toggle the item's check1, check2 and check3 values. The adapter itself is the click listener for
 * all of these buttons. Each button carries its check number under the check_index tag key and the
 * row position as its plain tag, and onClick uses both to find the item and the value to flip
 * before refreshing the list.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.PublicSettingItem;

import java.util.List;

public class PublicSettingAdapter extends ArrayAdapter<PublicSettingItem> implements View.OnClickListener {
    private int resource;
    private LayoutInflater inflater;

    private static class ViewHolder{
        TextView tv_title;
        ImageButton v_check1;
        ImageButton v_check2;
        ImageButton v_check3;
    }

    public PublicSettingAdapter(Context context, List<PublicSettingItem> objects) {
        this(context, R.layout.list_item_publicsetting, objects);
    }

    public PublicSettingAdapter(Context context, int resource, List<PublicSettingItem> objects) {
        super(context, resource, objects);
        this.resource = resource;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null, false);

            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.v_check1 = (ImageButton) convertView.findViewById(R.id.list_item_check3);
            holder.v_check2 = (ImageButton) convertView.findViewById(R.id.list_item_check2);
            holder.v_check3 = (ImageButton) convertView.findViewById(R.id.list_item_check1);

            // These keyed tags are set once for each new row; the plain tags set on every bind are
            // stored separately, so both are kept.
            holder.v_check1.setTag(R.id.check_index, 1);
            holder.v_check2.setTag(R.id.check_index, 2);
            holder.v_check3.setTag(R.id.check_index, 3);

            holder.v_check1.setOnClickListener(this);
            holder.v_check2.setOnClickListener(this);
            holder.v_check3.setOnClickListener(this);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        // recycled rows must point at the current position
        holder.v_check1.setTag(position);
        holder.v_check2.setTag(position);
        holder.v_check3.setTag(position);

        PublicSettingItem item = getItem(position);
        holder.tv_title.setText(item.getTitle());

        // Called on every bind, so a recycled button's visibility and image always follow this
        // item's values.
        setupItemShow(holder.v_check1, item.getCheck1());
        setupItemShow(holder.v_check2, item.getCheck2());
        setupItemShow(holder.v_check3, item.getCheck3());

        return convertView;
    }

    /**
     * Maps a check value to a button state: -2 shows the default-select image, any other negative
     * value hides the button but keeps its space, 0 shows unselected, and any positive value shows
     * selected.
     */
    private void setupItemShow(ImageButton view, int value){
        if(value == -2) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.chk_2_default_select);
        }else if(value < 0)
        {
            view.setVisibility(View.INVISIBLE);
        }else{
            view.setVisibility(View.VISIBLE);
            if(value == 0){
                view.setImageResource(R.drawable.chk_2_unselect);
            }else{
                view.setImageResource(R.drawable.chk_2_selected);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both tags are Integers set in getView, and the plain tag is refreshed on each bind, so
        // the position matches the row now shown.
        int position = (Integer)v.getTag();
        int index = (Integer)v.getTag(R.id.check_index);
        PublicSettingItem item = getItem(position);

        switch (index){
            case 1:{item.setCheck1(this.toggleValue(item.getCheck1()));}
            break;
            case 2:{item.setCheck2(this.toggleValue(item.getCheck2()));}
            break;
            case 3:{item.setCheck3(this.toggleValue(item.getCheck3()));}
            break;
        }

        // Rebinds the rows so the button image follows the toggled value.
        notifyDataSetChanged();
    }

    /**
     * Flips 0 to 1 and any positive value to 0 (for example, 3 becomes 0); negative values,
     * including -2, come back unchanged, so clicking such a button changes nothing.
     */
    private int toggleValue(int value){
        if(value >= 0){
            if(value == 0){
                value = 1;
            }else{
                value = 0;
            }
        }
        return value;
    }
}
