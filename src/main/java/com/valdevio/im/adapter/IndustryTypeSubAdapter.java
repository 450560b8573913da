/*
 * Feeds a list view with one bordered label per Industry in an IndustryList, showing its name. The
 * row whose code equals selectCode gets the selected border drawable instead of the plain one.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.list.IndustryList;

public class IndustryTypeSubAdapter extends BaseAdapter {

    private Context context;
    private IndustryList list;
    private String selectCode;
    private LayoutInflater inflater;

    /**
     * A null list becomes an empty IndustryList, as in setList, so counting and lookup never see
     * null.
     */
    public IndustryTypeSubAdapter(Context context, IndustryList list) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        if (this.list == null) {
            this.list = new IndustryList();
        }
    }

    public void setList(IndustryList list) {
        this.list = list;
        if (this.list == null) {
            this.list = new IndustryList();
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }


    public Industry getItem(int postion) {
        return list.get(postion);
    }

    public long getItemId(int postion) {
        return postion;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_product_type_sub, null, false);
            holder.tv_text = convertView.findViewById(R.id.list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Industry item = getItem(position);
        holder.tv_text.setText(item.getShowName());

        // The plain border is set on every bind before the selection check, because a recycled
        // label may still show the selected border.
        holder.tv_text.setBackgroundResource(R.drawable.bg_border_light);

        if (selectCode != null && !selectCode.isEmpty() && selectCode.equals(item.getCode())){
            holder.tv_text.setBackgroundResource(R.drawable.bg_border_light_select);
        }

        return convertView;
    }

    static final class ViewHolder {
        TextView tv_text;
    }

    public String getSelectCode() {
        return selectCode;
    }

    /**
     * Only rows bound after the change reflect it; the setter does not call notifyDataSetChanged.
     */
    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }
}
