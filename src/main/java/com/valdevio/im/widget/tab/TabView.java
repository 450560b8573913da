/*
 * Builds a row of equally weighted tab cells from a list of PopMenuItem, each keyed by its action
 * int, and tracks a selected state and a small point marker per tab. A click reads the action back
 * from the cell's tag and goes through setSelectItem, where an optional listener can veto the
 * selection before every cell's selected flag is updated. setTabItems must run before any
 * selection, since selection walks the stored item list. Subclasses change the look by overriding
 * init and createItem.
 */
package com.valdevio.im.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dialog.popMenu.PopMenuItem;

import java.util.HashMap;
import java.util.List;

public class TabView extends LinearLayout {
    /**
     * Maps each action to the holder of its cell; with repeated actions only the last cell is
     * kept, so actions should be unique.
     */
    private HashMap<Integer, ViewHolder> views;
    private List<PopMenuItem> tabItems;
    private OnTabItemClickListener onTabItemClickListener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public TabView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Runs from every constructor, before any items exist; dividers are drawn only between
     * children. Subclasses can change the divider setup after calling it.
     */
    protected void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tab_top, this, true);

        this.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider_v));
        this.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        this.setDividerPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.tab_divider_padding));

        views = new HashMap<Integer, ViewHolder>();
    }

    /**
     * Inflated with no parent, so setTabItems supplies the layout params.
     */
    protected View createItem(){
        return inflate(getContext(), R.layout.view_tab_top_item, null);
    }

    /**
     * 设置 TabItems
     *
     * @param items
     */
    public void setTabItems(List<PopMenuItem> items) {
        tabItems = items;
        // Drops all current cells and the old map, so calling again replaces the tabs; a null or
        // empty list leaves the bar empty.
        this.removeAllViews();
        views = new HashMap<Integer, ViewHolder>();

        if (tabItems == null || tabItems.size() <= 0) {
            return;
        }

        for (int i = 0; i < tabItems.size(); i++) {
            PopMenuItem item = tabItems.get(i);
            ViewHolder holder = new ViewHolder();

            View view = createItem();
            // Weight 1 on every cell splits the bar evenly, e.g. four tabs each get a quarter.
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

            holder.tv_text = (TextView) view.findViewById(R.id.tab_item_text);
            holder.tv_text.setText(item.getText());
            // The action in the tag is how the shared click listener knows which tab was hit.
            view.setTag(item.getAction());
            view.setOnClickListener(onTabItemClick);
            this.addView(view);

            holder.v_item = view;
            holder.v_point = view.findViewById(R.id.tab_item_point);
            views.put(item.getAction(), holder);
        }
    }

    /**
     * 设置选中 ITEM
     *
     * @param key
     */
    public void setSelectItem(int key) {
        // A listener that returns false leaves the current selection unchanged; with no listener
        // every request selects.
        if (onTabItemClickListener != null) {
            if (onTabItemClickListener.OnTabItemClick(key)) {
                setSelectItemView(key);
            }
        } else {
            setSelectItemView(key);
        }
    }

    /**
     * 显示/隐藏 红点 小点
     *
     * @param key
     * @param show
     */
    public void showPoint(int key, boolean show) {
        // Unknown keys are ignored.
        ViewHolder holder = views.get(key);
        if (holder != null) {
            if (show) {
                holder.v_point.setVisibility(VISIBLE);
            } else {
                holder.v_point.setVisibility(GONE);
            }
        }
    }

    /**
     * 是否显示 小红点
     *
     * @param key
     * @return
     */
    public boolean isShowPoint(int key) {
        ViewHolder holder = views.get(key);
        if (holder != null && holder.v_point.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * 设置 选中 Item View
     *
     * @param key
     */
    private void setSelectItemView(int key) {
        // Marks the matching cell selected and clears all others; a key with no tab clears every
        // cell.
        for (PopMenuItem item : tabItems) {
            if (item.getAction() == key) {
                views.get(item.getAction()).v_item.setSelected(true);
            } else {
                views.get(item.getAction()).v_item.setSelected(false);
            }
        }
    }

    private OnClickListener onTabItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer key = (Integer) v.getTag();
            setSelectItem(key);
        }
    };

    public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
        this.onTabItemClickListener = onTabItemClickListener;
    }

    private class ViewHolder {
        View v_item;
        View v_point;
        TextView tv_text;
    }

    public interface OnTabItemClickListener {
        /**
         * 当 TabItem 被点击回调方法
         *
         * @param action
         * @return 返回true 则设置 item选中
         */
        boolean OnTabItemClick(int action);
    }

}
