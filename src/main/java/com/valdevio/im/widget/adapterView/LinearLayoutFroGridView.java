/*
 * Builds a grid directly into this vertical LinearLayout: each bind adds one horizontal
 * LinearLayout per row of numColumns items, plus optional spacer strips. It keeps its own per-type
 * view cache. Views from the last bind are offered back to the adapter in order, and the current
 * bind's views become the next cache, so leftovers are dropped. Spacing is drawn as colored strips
 * when drawSpacing is set and as margins otherwise. Setters store values only, and the values
 * apply on the next bind.
 */
package com.valdevio.im.widget.adapterView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valdevio.im.R;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutFroGridView extends LinearLayout {

    private int numColumns = 4;
    private BaseAdapter adapter;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * Color of the spacer strips, loaded from resources in init.
     */
    private int spacingColor = 0;
    /**
     * Created only by setAdapter with a non-null adapter, which is also the only case in which
     * bindView reads it.
     */
    private List<LinearLayout> linearLayouts;
    private DataSetObserver dataSetObserver;
    private LinearLayoutFroGridView.OnItemClickListener onItemClickListener;
    private boolean fillWeight = true;
    private boolean drawSpacing = false;
    /**
     * Item views of the last bind, one list per view type.
     */
    private ArrayList<View>[] views;

    public LinearLayoutFroGridView(Context context) {
        super(context);
        init(null);
    }

    public LinearLayoutFroGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LinearLayoutFroGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        spacingColor = getContext().getResources().getColor(R.color.line_gray);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        if (dataSetObserver == null) {
            dataSetObserver = new LinearLayoutFroGridView.ListDataSetObserver();
        }
        this.adapter = adapter;
        // A new adapter starts with an empty cache sized to its view type count, so it is never
        // offered views made by the old adapter.
        if (adapter != null) {
            views = new ArrayList[adapter.getViewTypeCount()];
            for (int i = 0; i < views.length; i++) {
                views[i] = new ArrayList<>();
            }
            linearLayouts = new ArrayList<>();
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        bindView();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(LinearLayoutFroGridView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Removes from the front, so views come back in the order the last bind made them and each is
     * offered at most once; an unknown type or an empty list gives null, and the adapter must
     * create a view.
     */
    private View getCacheView(int type) {
        if (type > -1 && type < views.length) {
            List<View> tempList = views[type];
            if (tempList.size() > 0) {
                return tempList.remove(0);
            }
        }
        return null;
    }

    private void bindView() {
        // Detaching the rows and then each row's children frees cached item views to be added to
        // new rows.
        removeAllViews();
        if (adapter != null) {
            for (LinearLayout item : linearLayouts) {
                item.removeAllViews();
            }
            linearLayouts.clear();

            // This bind's views are collected here and replace the cache at the end.
            ArrayList<View>[] tempViews = new ArrayList[adapter.getViewTypeCount()];
            for (int i = 0; i < tempViews.length; i++) {
                tempViews[i] = new ArrayList<>();
            }

            LinearLayout linearLayout = new LinearLayout(getContext());
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Flushes a row at each multiple of numColumns. With drawSpacing, a strip of
                // verticalSpacing height follows the row; otherwise the row gets that bottom
                // margin. Example: 6 items, 4 columns, drawSpacing on gives a row of items 0 to 3,
                // a strip, then a row with items 4 and 5.
                if (i > 0 && i % numColumns == 0) {
                    addView(linearLayout);
                    linearLayouts.add(linearLayout);
                    if (verticalSpacing > 0 && i < count) {
                        if(drawSpacing){
                            View spacing = new View(getContext());
                            spacing.setBackgroundColor(spacingColor);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, verticalSpacing);
                            addView(spacing, params);
                        }else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, verticalSpacing);
                            linearLayout.setLayoutParams(params);
                        }
                    }
                    linearLayout = new LinearLayout(getContext());
                }
                // Between cells, either a strip of horizontalSpacing width is inserted or the
                // previous cell gets a right margin of that size.
                if (horizontalSpacing > 0 && linearLayout.getChildCount() > 0) {
                    if(drawSpacing){
                        View spacing = new View(getContext());
                        spacing.setBackgroundColor(spacingColor);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(horizontalSpacing, LayoutParams.MATCH_PARENT);
                        linearLayout.addView(spacing, params);
                    }else {
                        View view = linearLayout.getChildAt(linearLayout.getChildCount() - 1);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        params.setMargins(0, 0, horizontalSpacing, 0);
                    }
                }
                int type = adapter.getItemViewType(i);
                View sourceView = getCacheView(type);
                View v = adapter.getView(i, sourceView, this);
                // Copied into a final local so each listener reports its own position as both
                // position and id.
                final int tmp = i;
                Object item = adapter.getItem(i);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(LinearLayoutFroGridView.this, v, tmp, tmp);
                        }
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (fillWeight) {
                    params.weight = 1;
                }
                params.setMargins(0, 0, 0, 0);
                linearLayout.addView(v, params);
                // The view joins this bind's cache under its type whether it was reused or newly
                // made.
                tempViews[type].add(v);
            }

            if (linearLayout.getChildCount() > 0) {
                // Blank cells pad the last partial row up to numColumns children.
                for (int i = linearLayout.getChildCount(); i < numColumns; i++) {
                    View view = new View(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    if (fillWeight) {
                        params.weight = 1;
                    }
                    linearLayout.addView(view, params);
                }
                addView(linearLayout);
                linearLayouts.add(linearLayout);
            }

            // Swapping in this bind's views drops whatever the old cache still held.
            views = tempViews;
        }
    }

    /**
     * Requires an adapter to be set, since getAdapter() is dereferenced directly.
     */
    public Object getItemAtPosition(int position) {
        return getAdapter().getItem(position);
    }

    public int getNumColumns() {
        return numColumns;
    }

    /**
     * Applies on the next bind; must be positive, since bindView divides by it.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
    public boolean isFillWeight() {
        return fillWeight;
    }

    public void setFillWeight(boolean fillWeight) {
        this.fillWeight = fillWeight;
    }

    public boolean isDrawSpacing() {
        return drawSpacing;
    }

    public void setDrawSpacing(boolean drawSpacing) {
        this.drawSpacing = drawSpacing;
    }

    /**
     * Any change notification from the adapter rebuilds the whole grid.
     */
    class ListDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            bindView();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LinearLayoutFroGridView parent, View view,
                         int position, long id);
    }
}
