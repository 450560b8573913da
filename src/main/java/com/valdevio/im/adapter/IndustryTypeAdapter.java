/*
 * Feeds a list view with one row per top-level Industry, showing its name and up to six of its
 * sub-items as tappable labels. getView binds each row from the IndustryList and stores the
 * Industry behind each label or more button in that view's tag. The two shared click listeners
 * read the item back from the tapped view and hand it to the OnActionClickListener. A sub-item
 * whose code equals selectCode is drawn in the selected colour, and every other one in the normal
 * colour.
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

import java.util.ArrayList;
import java.util.List;

public class IndustryTypeAdapter extends BaseAdapter {

    private Context context;
    private IndustryList list;
    private int textNormalColor;
    private int textSelectColor;
    /**
     * Code of the sub-item to highlight; null or empty highlights none. A new value only shows on
     * rows bound afterwards, because the setter does not notify the list view.
     */
    private String selectCode;
    private LayoutInflater inflater;

    private OnActionClickListener onActionClickListener;

    /**
     * One listener serves every row's more button, because the parent Industry is read from the
     * button's tag set in getView. Clicks are dropped while no OnActionClickListener is set.
     */
    private View.OnClickListener onMoreClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Industry item = (Industry) view.getTag();
            if (onActionClickListener != null) {
                onActionClickListener.onMoreClick(item);
            }
        }
    };

    /**
     * Shared by all sub-item labels; each label's tag holds the sub Industry it currently shows.
     */
    private View.OnClickListener onSubClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Industry item = (Industry) view.getTag();
            if (onActionClickListener != null) {
                onActionClickListener.onSubItemClick(item);
            }
        }
    };


    /**
     * A null list is replaced with an empty IndustryList so getCount and getItem never dereference
     * null. Both colours are resolved once here rather than on every bind.
     */
    public IndustryTypeAdapter(Context context, IndustryList list) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        if (this.list == null) {
            this.list = new IndustryList();
        }
        textNormalColor = context.getResources().getColor(R.color.text_sub_normal);
        textSelectColor = context.getResources().getColor(R.color.text_sub_selected);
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
            // Views are looked up and listeners attached only when a row is first inflated; later
            // binds reuse them through the holder stored in the view's tag.
            convertView = inflater.inflate(R.layout.list_item_product_type_main, null, false);
            holder.tv_text = convertView.findViewById(R.id.list_item_title);
            holder.subList.add((TextView)convertView.findViewById(R.id.sub1));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub2));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub3));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub4));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub5));
            holder.subList.add((TextView)convertView.findViewById(R.id.sub6));
            holder.v_more = convertView.findViewById(R.id.more);
            holder.v_more.setOnClickListener(onMoreClick);
            for (TextView tv : holder.subList) {
                tv.setOnClickListener(onSubClick);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Industry item = getItem(position);
        holder.tv_text.setText(item.getShowName());

        // All six slots are visited on every bind so a recycled row never keeps labels from its
        // previous item. With three sub-items, slots 0 to 2 are filled and slots 3 to 5 become
        // INVISIBLE, keeping their space.
        for (int i = 0;i< 6;i++){
            TextView sub = holder.subList.get(i);
            if (i < item.getSubList().size()){
                Industry subItem = item.getSubList().get(i);
                sub.setVisibility(View.VISIBLE);
                sub.setText(subItem.getShowName());
                sub.setTag(subItem);
                // The normal colour is set first because a recycled label may still carry the
                // selected colour from another row.
                sub.setTextColor(textNormalColor);
                if (selectCode != null && !selectCode.isEmpty() && selectCode.equals(subItem.getCode())) {
                    sub.setTextColor(textSelectColor);
                }
            }else{
                sub.setVisibility(View.INVISIBLE);
            }
        }

        // With more than six sub-items, the sixth slot is removed and the more button takes its
        // place. For eight sub-items, the first five show as labels and the more button carries
        // the parent Industry.
        if (item.getSubList().size() > 6) {
            holder.v_more.setVisibility(View.VISIBLE);
            holder.v_more.setTag(item);
            holder.subList.get(5).setVisibility(View.GONE);
        } else {
            holder.v_more.setVisibility(View.GONE);
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView tv_text;
        List<TextView> subList = new ArrayList<>();
        View v_more;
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

    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }

    /**
     * onMoreClick receives the parent Industry whose sub-items overflow; onSubItemClick receives
     * the tapped sub-item.
     */
    public interface OnActionClickListener {
        void onMoreClick(Industry item);

        void onSubItemClick(Industry item);
    }

}
