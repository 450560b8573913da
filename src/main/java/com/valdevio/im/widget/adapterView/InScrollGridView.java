/*
 * Lays adapter items out as a grid of numColumns per row inside a vertical LinearLayout, and
 * builds one horizontal LinearLayout per row on each bind. Item views come through the base class
 * cache, and spacing is applied as margins. Dividers come from drawable resources when drawSpacing
 * is set. The last row is padded with blank cells so its columns line up with full rows. Setters
 * only store values, which take effect on the next bind.
 */
package com.valdevio.im.widget.adapterView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdevio.im.R;

import java.util.ArrayList;
import java.util.List;

public class InScrollGridView extends AdapterViewBase {
    public static final int FILL_NONE = 0x0;

    /**
     * Must be positive, since bindView divides by it.
     */
    private int numColumns = 4;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * Rows built by the last bind, kept so their children can be detached before the next one.
     */
    private List<LinearLayout> linearLayouts;
    /**
     * Same LinearLayout the base class holds in viewGroup, typed so the divider setters can be
     * called on it.
     */
    private LinearLayout viewGroup;
    private boolean fillWeight = true;
    private boolean drawSpacing = false;

    public InScrollGridView(Context context) {
        super(context);
    }

    public InScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // linearLayouts has no initializer, so this assignment, made during the base constructor,
        // is kept.
        linearLayouts = new ArrayList<>();
    }

    @Override
    protected ViewGroup CreateViewGroup() {
        viewGroup = new LinearLayout(getContext());
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        return viewGroup;
    }

    @Override
    protected void bindView() {
        buildViewStart();
        if (adapter != null) {
            // buildViewStart only clears the outer group, so old rows still hold item views;
            // emptying them lets a cached view returned by the adapter be added to a new row,
            // since a view with a parent cannot be added.
            for (LinearLayout item : linearLayouts) {
                item.removeAllViews();
            }
            linearLayouts.clear();
            LinearLayout linearLayout = new LinearLayout(getContext());
            if (drawSpacing) {
                viewGroup.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider));
                viewGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                linearLayout.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider_v));
                linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            }
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Starts a new row at each multiple of numColumns. Example: 10 items with 4
                // columns flush rows at i = 4 and i = 8, leaving items 8 and 9 for the final row.
                if (i > 0 && i % numColumns == 0) {
                    viewGroup.addView(linearLayout);
                    linearLayouts.add(linearLayout);
                    // Only rows flushed inside the loop get this bottom margin; the final row,
                    // added after the loop, gets none.
                    if (verticalSpacing > 0 && i < count) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, verticalSpacing);
                        linearLayout.setLayoutParams(params);
                    }
                    linearLayout = new LinearLayout(getContext());
                    if (drawSpacing) {
                        linearLayout.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider_v));
                        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                    }
                }
                // Before every item except the first in a row, the previous cell gets a right
                // margin, so spacing falls between cells and not after the last one.
                if (horizontalSpacing > 0 && linearLayout.getChildCount() > 0) {
                    View view = linearLayout.getChildAt(linearLayout.getChildCount() - 1);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.setMargins(0, 0, horizontalSpacing, 0);
                }

                int type = adapter.getItemViewType(i);
                View sourceView = getCacheView(type);
                View v = adapter.getView(i, sourceView, this);
                // The base class click listeners read this position tag.
                v.setTag(R.id.adapter_view_position, i);
                v.setOnClickListener(onClickListener);
                v.setOnLongClickListener(onLongClickListener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // With weight 1, every cell takes an equal share of the row width.
                if (fillWeight) {
                    params.weight = 1;
                }
                params.setMargins(0, 0, 0, 0);
                linearLayout.addView(v, params);
                // Must follow getCacheView for the same type, which advanced useCount for this
                // slot.
                addToCacheViews(type, v);
            }
            if (linearLayout.getChildCount() > 0) {
                // Pads the partial last row with blank zero-height cells up to numColumns; in the
                // 10-item example 2 are added, so items 8 and 9 each keep a quarter of the width.
                for (int i = linearLayout.getChildCount(); i < numColumns; i++) {
                    View view = new View(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                    if (fillWeight) {
                        params.weight = 1;
                    }
                    linearLayout.addView(view, params);
                }
                viewGroup.addView(linearLayout);
                linearLayouts.add(linearLayout);
            }
            buildViewFinish();
        }

    }


    public int getNumColumns() {
        return numColumns;
    }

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
}
