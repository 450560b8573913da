package com.valdevio.im.widget.adapterView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valdevio.im.R;

/**
 * LinearLayout holding one child per adapter item, rebuilt on every bind with no recycling; the
 * layout itself is each child's click and long-click listener.
 */
public class LinearLayoutForListView extends LinearLayout implements View.OnLongClickListener, View.OnClickListener {

    private BaseAdapter adapter;
    private DataSetObserver dataSetObserver;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private boolean showDividing = false;

    public LinearLayoutForListView(Context context) {
        super(context);
        init(null);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The drawable is set once; setShowDividing only switches whether dividers show.
        setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider));
        setShowDividing(showDividing);
    }

    /**
     * Moves the single observer to the new adapter and rebuilds; a null adapter just removes all
     * children.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        if (dataSetObserver == null) {
            dataSetObserver = new ListDataSetObserver();
        }
        this.adapter = adapter;
        if (adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        bindView();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void bindView() {
        removeAllViews();
        if (adapter != null) {
            int lastPosition = adapter.getCount() - 1;
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is always null, so the adapter builds a fresh view on each bind.
                View v = adapter.getView(i, null, this);
                Object item = adapter.getItem(i);
                // The position goes into the plain tag, replacing any tag the adapter set there;
                // onClick and onLongClick read it back as an Integer.
                v.setTag(i);
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
                addView(v);
            }
        }
    }

    /**
     * Requires an adapter to be set.
     */
    public Object getItemAtPosition(int position) {
        return getAdapter().getItem(position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (onItemLongClickListener != null) {
            int position = (Integer) v.getTag();
            // Returns the listener's result, so unconsumed long clicks fall through.
            result = onItemLongClickListener.onItemLongClick(this, v, position, position);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            int positon = (Integer) v.getTag();
            onItemClickListener.onItemClick(this, v, positon, positon);
        }
    }

    public boolean isShowDividing() {
        return showDividing;
    }

    public void setShowDividing(boolean showDividing) {
        this.showDividing = showDividing;
        if (showDividing) {
            setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        } else {
            setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
    }

    public interface OnItemClickListener {

        /**
         * Callback method to be invoked when an item in this view has
         * been clicked.
         * <p/>
         * Implementers can call getItemAtPosition(position) if they need to
         * access the data associated with the selected item.
         *
         * @param parent   The view where the click happened
         * @param view     The item view that was clicked
         * @param position The position of the view in the list
         * @param id       The id of the item, equal to its position
         */
        void onItemClick(LinearLayoutForListView parent, View view,
                         int position, long id);
    }

    public interface OnItemLongClickListener {
        /**
         * Callback method to be invoked when an item in this view has
         * been clicked and held.
         * <p/>
         * Implementers can call getItemAtPosition(position) if they need to
         * access the data associated with the selected item.
         *
         * @param parent   The view where the click happened
         * @param view     The item view that was clicked
         * @param position The position of the view in the list
         * @param id       The id of the item, equal to its position
         * @return true if the callback consumed the long click, false otherwise
         */
        boolean onItemLongClick(LinearLayoutForListView parent, View view, int position, long id);
    }

    /**
     * Any data change rebuilds every item.
     */
    class ListDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            bindView();
        }
    }

}
