/*
 * Lists Profession entries as single bordered text cells and marks the one whose code equals
 * selectCode with a selected border background. Rows are recycled through a ViewHolder kept in the
 * row's tag, and each bind sets the text and the background again.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Profession;
import com.valdevio.im.dataFramework.model.list.ProfessionList;

public class ProfessionSubAdapter extends BaseAdapter {
    private Context context;
    private ProfessionList list;
    private LayoutInflater inflater;
    /**
     * A null or empty code marks no cell as selected.
     */
    private String selectCode;

    public ProfessionSubAdapter(Context context, ProfessionList list) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        // A null list becomes an empty ProfessionList, so getCount returns 0 rather than failing.
        if(this.list == null){
            this.list = new ProfessionList();
        }
    }

    public void setList(ProfessionList list){
        this.list = list;
        if(this.list == null){
            this.list = new ProfessionList();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Profession getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_product_type_sub, null, false);
            holder.tv_text = (TextView)convertView.findViewById(R.id.list_item_text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Profession item = getItem(position);
        holder.tv_text.setText(item.getShowName());
        // The plain border is set first so that a recycled cell that was selected before loses its
        // highlight.
        holder.tv_text.setBackgroundResource(R.drawable.bg_border_light);
        if(this.selectCode != null && !this.selectCode.isEmpty()
                && this.selectCode.equals(item.getCode())){
            holder.tv_text.setBackgroundResource(R.drawable.bg_border_light_select);
        }

        return convertView;
    }

    private static class ViewHolder{
        TextView tv_text;
    }

    public String getSelectCode() {
        return selectCode;
    }

    /**
     * Takes effect only on cells bound after this call, since nothing here refreshes the list.
     */
    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }
}
