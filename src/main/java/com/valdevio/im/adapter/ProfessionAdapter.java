/*
 * Lists Profession entries using the same main row layout as the product type list: each row shows
 * the profession's name and up to six of its sub-professions as clickable labels, plus a "more"
 * view when there are more than fit. Clicks go through the two shared listener fields to an
 * optional OnActionClickListener, which receives the Profession stored in the clicked view's tag.
 * The sub-profession whose code equals selectCode is coloured as selected. Rows are recycled
 * through a ViewHolder, so each bind resets every label's visibility, text, tag and colour.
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

import java.util.ArrayList;
import java.util.List;

public class ProfessionAdapter extends BaseAdapter {
    private Context context;
    private ProfessionList list;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, clicks on the labels and on the more view are ignored.
     */
    private OnActionClickListener onActionClickListener;
    /**
     * Code of the highlighted sub-profession; a null or empty value highlights none.
     */
    private String selectCode;

    private int textNormalColor;
    private int textSelectColor;

    public ProfessionAdapter(Context context, ProfessionList list){
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        // A null list becomes an empty ProfessionList, so getCount returns 0 instead of failing.
        if(this.list == null){
            this.list = new ProfessionList();
        }

        // Colours are resolved once at construction and reused for every row.
        textNormalColor = context.getResources().getColor(R.color.text_sub_normal);
        textSelectColor = context.getResources().getColor(R.color.text_sub_selected);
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
            convertView = inflater.inflate(R.layout.list_item_product_type_main, null, false);
            holder.tv_text = (TextView)convertView.findViewById(R.id.list_item_title);
            holder.subList.add((TextView)convertView.findViewById(R.id.sub1));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub2));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub3));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub4));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub5));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub6));
            holder.v_more = convertView.findViewById(R.id.more);
            // The listener fields are initialised with the object, so they already exist here; the
            // item each click acts on comes from the tags set on every bind.
            holder.v_more.setOnClickListener(onMoreClick);

            for(TextView item : holder.subList){
                item.setOnClickListener(onSubClick);
            }

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Profession item = getItem(position);
        holder.tv_text.setText(item.getShowName());

        // Fills the six fixed label slots: with 2 sub-professions, slots 0 and 1 show them and
        // slots 2 to 5 become INVISIBLE but keep their space.
        for (int i = 0; i < 6; i++) {
            TextView tempView = holder.subList.get(i);
            if(i < item.getSubList().size()){
                Profession tempSubItem = item.getSubList().get(i);
                tempView.setVisibility(View.VISIBLE);
                tempView.setText(tempSubItem.getShowName());
                tempView.setTag(tempSubItem);

                // Resetting to the normal colour first clears any selected colour left on a
                // recycled label.
                tempView.setTextColor(textNormalColor);
                if(selectCode != null && !selectCode.isEmpty() && selectCode.equals(tempSubItem.getCode())){
                    tempView.setTextColor(textSelectColor);
                }
            }else{
                tempView.setVisibility(View.INVISIBLE);
            }
        }

        // With 7 sub-professions all six slots are filled, then the sixth is hidden here so five
        // labels and the more view show; with 6 or fewer the more view is hidden.
        if(item.getSubList().size() > 6){
            holder.v_more.setVisibility(View.VISIBLE);
            // The parent Profession is stored so the more click can report which row it came from.
            holder.v_more.setTag(item);
            holder.subList.get(5).setVisibility(View.GONE);
        }else{
            holder.v_more.setVisibility(View.GONE);
        }

        return convertView;
    }

    private View.OnClickListener onMoreClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the parent Profession.
            Profession item = (Profession)v.getTag();
            if(onActionClickListener != null){
                onActionClickListener.onMoreClick(item);
            }
        }
    };


    private View.OnClickListener onSubClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the sub-profession set in getView for this slot.
            Profession item = (Profession)v.getTag();
            if(onActionClickListener != null){
                onActionClickListener.onSubItemClick(item);
            }
        }
    };

    public interface OnActionClickListener{
        void onMoreClick(Profession item);
        void onSubItemClick(Profession item);
    }

    private static class ViewHolder{
        TextView tv_text;
        List<TextView> subList;
        View v_more;

        public ViewHolder(){
            subList = new ArrayList<TextView>();
        }
    }

    public OnActionClickListener getOnActionClickListener() {
        return onActionClickListener;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    public String getSelectCode() {
        return selectCode;
    }

    /**
     * Nothing is refreshed here; rows pick up the new highlight when they are next bound.
     */
    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }
}
