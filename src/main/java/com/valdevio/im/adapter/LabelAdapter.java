/*
 * Backs a list of selectable labels, optionally followed by menu rows. Positions below list.size()
 * map to data items of type T, and later positions map to MenuItems. Tapping a label runs one
 * shared click listener, which finds the item through the position stored in the view tag. That
 * listener then moves the selection (single-select) or toggles it (multi-select) and refreshes the
 * list. Selection state lives on the items through setSelected/isSelected, and selectItem only
 * remembers the last single-select pick. Tapping a menu row passes the MenuItem stored in its tag
 * to the OnMenuClickListener.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter<T extends ISelect> extends BaseAdapter {

    /**
     * beforeClick is consulted only in multi-select mode, where returning false leaves the item's
     * selection unchanged. onItemClick still fires after every handled tap in both modes.
     */
    public interface OnItemClickListener{
        boolean beforeClick(int position,ISelect select);
        void onItemClick(int position,ISelect select);
    }
    /**
     * When false, label taps do nothing at all, including no listener callbacks.
     */
    private boolean selectAble = true;
    /**
     * Pixel values computed in the constructor from 6dp and 12dp, reapplied to unselected labels.
     */
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private boolean showMenuItem = true;
    private boolean singleSelect  =false;
    /**
     * In single-select mode, the item whose flag the next tap clears before marking the newly
     * tapped item.
     */
    private T selectItem;

    /**
     * 选择响应
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Reads the Integer position that getView stores in each label's tag, so it only works on
     * views bound by getView.
     */
    private View.OnClickListener onItemClickList;

    static final class ViewHolder {
        TextView tv_text;
    }

    /**
     * Both view types must stay within 0..getViewTypeCount()-1, here 0 and 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MENU = 1;
    private Context context;
    private int selectTextColor;
    private int normalTextColor;
    private List<T> list;
    private List<MenuItem> menuList;
    private LayoutInflater inflater;


    /**
     * Null lists are swapped for empty ArrayLists, so the other methods can use list and menuList
     * without null checks; the text colours are resolved once here.
     */
    public LabelAdapter(Context context,List<T> list,List<MenuItem> menuList) {
        this.context=context;
        selectTextColor= this.context.getResources().getColor(R.color.white);
        normalTextColor=this.context.getResources().getColor(R.color.text_black);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list=list;
        if(this.list ==null)
            this.list = new ArrayList<T>();
        this.menuList = menuList;
        if (this.menuList==null)
            this.menuList = new ArrayList<MenuItem>();
        paddingTop = DimenUtils.dip2px(context, 6);
        paddingLeft = DimenUtils.dip2px(context,12);
        onItemClickList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAble) {
                    int pos = (int) v.getTag();
                    T item = LabelAdapter.this.list.get(pos);
                    // Tapping an already selected item keeps it selected, because the old flag is
                    // cleared and then set again on the same object.
                    if (singleSelect){
                        if (selectItem !=null){
                            selectItem.setSelected(false);
                        }
                        item.setSelected(true);
                        selectItem = item;
                        LabelAdapter.this.notifyDataSetChanged();
                    }else {
                        if (onItemClickListener != null) {
                            if (onItemClickListener.beforeClick(pos, item)) {
                                item.setSelected(!item.isSelected());
                                LabelAdapter.this.notifyDataSetChanged();
                            }
                        } else {
                            item.setSelected(!item.isSelected());
                            LabelAdapter.this.notifyDataSetChanged();
                        }
                    }
                    // Runs after any state change, and even when beforeClick refused the toggle.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(pos,item);
                    }
                }
            }
        };
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 items, 2 menu items and showMenuItem true, positions 3 and 4 are
        // TYPE_MENU. When showMenuItem is false, getCount stops at list.size(), so menu positions
        // are never asked for.
        return (position >= list.size() && showMenuItem) ? TYPE_MENU : TYPE_ITEM;   //数据位置不在列表中就为菜单行
    }

    /**
     * Counts selected flags over the data items whatever the selection mode.
     */
    public int getSelectCount(){
        int count = 0;
        for (T t:list){
            if (t.isSelected()) {
                count++;
            }
        }
        return count;
    }
    /**
     * Null becomes an empty list; selectItem is kept and may refer to an item that is no longer
     * listed.
     */
    public void setList(List<T> list){
        this.list = list;
        if (this.list == null){
            this.list = new ArrayList<T>();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Empties the held list object itself, which is the very list the caller passed in unless null
     * was given.
     */
    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (showMenuItem) ? list.size() + menuList.size() : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Maps positions past the data items into menuList by subtracting list.size(), for example
        // position 4 with 3 items gives menu index 1.
        return (position < list.size()) ? list.get(position) : menuList.get(position - list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position)== TYPE_MENU){
            convertView = getMenuView(position,convertView,parent);
        }else {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_lable, null, false);
                holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Here position is below list.size(), so getItem returns a T.
            T gi= (T)getItem(position);
            holder.tv_text.setText(gi.getShowName());
            // Selected labels get a colour background; unselected ones get the border drawable
            // with padding set again after it, since setting a background can replace a view's
            // padding.
            if(gi.isSelected()){
                holder.tv_text.setBackgroundResource(R.color.bg_lable);
                holder.tv_text.setTextColor(selectTextColor);
            }else {
                holder.tv_text.setBackgroundResource((R.drawable.bg_border));
                holder.tv_text.setTextColor(normalTextColor);
                holder.tv_text.setPadding(paddingLeft,paddingTop,paddingLeft,paddingTop);
            }
            // Consumed by onItemClickList to find the tapped item.
            holder.tv_text.setTag(position);
            holder.tv_text.setOnClickListener(onItemClickList);
        }
        return convertView;

    }

    /**
     * Menu rows use their own layout and store the MenuItem itself in the tag for onMenuClickList.
     */
    public View getMenuView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_lable2, null, false);
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem item = (MenuItem ) getItem(position);
        holder.tv_text.setText(item.getTitle());
        holder.tv_text.setTag(item);
        holder.tv_text.setOnClickListener(onMenuClickList);
        return convertView;
    }

    /**
     * 菜单选择响应
     */
    public interface OnMenuClickListener{
        void onMenuClick(MenuItem menuItem);
    }

    /**
     * Does nothing unless an OnMenuClickListener has been set.
     */
    private View.OnClickListener onMenuClickList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItem item = (MenuItem)v.getTag();
            if (onMenuClickListener!=null){
                onMenuClickListener.onMenuClick(item);
            }
        }
    };

    private OnMenuClickListener onMenuClickListener;

    public T getSelectItem() {
        return selectItem;
    }

    /**
     * Stores the reference only; it changes no isSelected flag and does not refresh the views.
     */
    public void setSelectItem(T selectItem) {
        this.selectItem = selectItem;
    }

    public OnMenuClickListener getOnMenuClickListener() {
        return onMenuClickListener;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    public boolean isSelectAble() {
        return selectAble;
    }

    public void setSelectAble(boolean selectAble) {
        this.selectAble = selectAble;
    }

    public boolean isShowMenuItem() {
        return showMenuItem;
    }

    /**
     * Refreshes because getCount and the view types depend on this flag.
     */
    public void setShowMenuItem(boolean showMenuItem) {
        this.showMenuItem = showMenuItem;
        notifyDataSetChanged();
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    /**
     * Switching modes neither clears the existing flags nor refreshes.
     */
    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
