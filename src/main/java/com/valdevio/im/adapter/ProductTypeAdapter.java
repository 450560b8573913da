/*
 * Lists ProductType entries, with each row showing the type's name and up to six of its sub-types
 * as clickable labels, plus a "more" view when there are more sub-types than fit. Clicks on the
 * labels and on the more view go through two shared listener fields to an optional
 * OnActionClickListener, which receives the ProductType stored in the clicked view's tag. The
 * sub-type whose code equals selectCode is drawn in the selected colour. Rows are recycled through
 * a ViewHolder, so getView resets every label's visibility, text, tag and colour on each bind.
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

import java.util.ArrayList;
import java.util.List;

public class ProductTypeAdapter extends BaseAdapter {
    private Context context;
    private ProductTypeList list;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, clicks on the labels and on the more view do nothing.
     */
    private OnActionClickListener onActionClickListener;
    /**
     * Code of the highlighted sub-type; a null or empty value highlights none.
     */
    private String selectCode;

    private int textNormalColor;
    private int textSelectColor;

    public ProductTypeAdapter(Context context, ProductTypeList list){
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        // A null list becomes an empty ProductTypeList, so getCount returns 0 instead of failing.
        if(this.list == null){
            this.list = new ProductTypeList();
        }

        // Colours are read once here, so rows use the resource values in effect at construction.
        textNormalColor = context.getResources().getColor(R.color.text_sub_normal);
        textSelectColor = context.getResources().getColor(R.color.text_sub_selected);
    }

    public void setList(ProductTypeList list){
        this.list = list;
        if(this.list == null){
            this.list = new ProductTypeList();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProductType getItem(int position) {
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
            // The listener fields are initialised with the object, so they are set before getView
            // first runs; which item a click acts on comes from the tags that each bind sets.
            holder.v_more.setOnClickListener(onMoreClick);

            for(TextView item : holder.subList){
                item.setOnClickListener(onSubClick);
            }

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ProductType item = getItem(position);
        holder.tv_text.setText(item.getShowName());

        // Fills the six fixed label slots: with 3 sub-types, slots 0 to 2 show them and slots 3 to
        // 5 become INVISIBLE, which keeps their space in the row.
        for (int i = 0; i < 6; i++) {
            TextView tempView = holder.subList.get(i);
            if(i < item.getSubList().size()){
                ProductType tempSubItem = item.getSubList().get(i);
                tempView.setVisibility(View.VISIBLE);
                tempView.setText(tempSubItem.getShowName());
                tempView.setTag(tempSubItem);

                // The colour is reset to normal first because a recycled label may still carry the
                // selected colour from another row.
                tempView.setTextColor(textNormalColor);
                if(selectCode != null && !selectCode.isEmpty() && selectCode.equals(tempSubItem.getCode())){
                    tempView.setTextColor(textSelectColor);
                }
            }else{
                tempView.setVisibility(View.INVISIBLE);
            }
        }

        // With 8 sub-types the loop fills all six slots and the sixth is then hidden here, leaving
        // five labels and the more view; with exactly 6, all six show and more stays hidden.
        if(item.getSubList().size() > 6){
            holder.v_more.setVisibility(View.VISIBLE);
            // The parent type goes in the tag so that onMoreClick can hand it to the listener.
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
            // The tag here is the parent item set in getView.
            ProductType item = (ProductType)v.getTag();
            if(onActionClickListener != null){
                onActionClickListener.onMoreClick(item);
            }
        }
    };


    private View.OnClickListener onSubClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This tag is the sub-type set in getView, not the row's parent type.
            ProductType item = (ProductType)v.getTag();
            if(onActionClickListener != null){
                onActionClickListener.onSubItemClick(item);
            }
        }
    };

    public interface OnActionClickListener{
        void onMoreClick(ProductType item);
        void onSubItemClick(ProductType item);
    }

    static final class ViewHolder{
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
     * No refresh is triggered here, so rows show the new highlight only when they are next bound.
     */
    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }
}
