/*
 * The base class gets its container from CreateViewGroup, which returns the wrapping FlowLayout,
 * and bindView fills it. bindView walks the adapter's items in order and offers each a cached view
 * of the same type for reuse. It tags each view with its position, detaches it from any old
 * parent, adds it, and caches it again. FlowLayout then measures and places the children in two
 * passes that apply the same wrap rule, so the rows it measures are the rows it draws.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valdevio.im.R;
import com.valdevio.im.widget.adapterView.AdapterViewBase;

/**
 * Lays the adapter's item views out in rows that wrap, like words of a text (tag and label
 * clouds). Rebuilt whenever the adapter's data changes.
 */
public class FlowAdapterView extends AdapterViewBase {

    public FlowAdapterView(Context context) {
        super(context);
    }

    public FlowAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup CreateViewGroup() {
        // Supplies the wrapping FlowLayout as this view's container.
        return new FlowLayout(getContext());
    }

    @Override
    protected void bindView() {
        // Items are added between buildViewStart and buildViewFinish; with a null adapter only the
        // start runs and buildViewFinish is never reached.
        buildViewStart();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                int type = adapter.getItemViewType(i);
                // getCacheView(type) offers a view of the same view type for the adapter to reuse,
                // and the adapter may return it or a new view.
                View v = adapter.getView(i, getCacheView(type), this);
                // Stores the item's position on the view under the adapter_view_position key, so
                // the third item gets 2.
                v.setTag(R.id.adapter_view_position, i);
                // A reused view is still a child of the flow from the last build.
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                addViewToViewGroup(v);
                // Registers the view under its type with addToCacheViews, the same type key that
                // getCacheView is asked with above.
                addToCacheViews(type, v);
            }
            buildViewFinish();
        }
    }

    /**
     * Places children left to right and starts a new row when the next one would pass the right
     * edge; child margins are kept.
     */
    static class FlowLayout extends ViewGroup {

        FlowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // With no width limit (UNSPECIFIED), maxWidth is Integer.MAX_VALUE, so every child
            // stays on one row; otherwise the limit is the offered width minus horizontal padding.
            int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                    : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int x = 0, rowHeight = 0, height = 0, width = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // Each child is measured against the parent's full specs with no used space, so it
                // is not narrowed by what earlier children in its row take;
                // measureChildWithMargins takes off padding and margins.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                // A child starts a new row only when the row already holds something (x > 0) and
                // the child would pass maxWidth, so a child wider than the whole line still gets a
                // row to itself. Example: maxWidth 300 and widths 120, 120, 100 give x values of
                // 120 and 240, then 240 + 100 > 300, so the third child opens row two.
                if (x > 0 && x + w > maxWidth) {
                    height += rowHeight;
                    x = 0;
                    rowHeight = 0;
                }
                x += w;
                // After each child, x is that row's extent so far, so width ends up as the widest
                // row.
                width = Math.max(width, x);
                rowHeight = Math.max(rowHeight, h);
            }
            // Adds the last row, which the loop never closes; with no visible children the height
            // stays 0.
            height += rowHeight;
            // resolveSize lets an EXACTLY spec win and caps the content size at an AT_MOST limit.
            setMeasuredDimension(
                    resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Wraps against the final laid-out width; the wrap test below must stay the same as
            // the one in onMeasure, or rows would be placed differently from how they were
            // measured.
            int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
            int x = 0, y = 0, rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                if (x > 0 && x + w > maxWidth) {
                    y += rowHeight;
                    x = 0;
                    rowHeight = 0;
                }
                // The child's box starts after its left and top margins, while x and rowHeight
                // include both margins so the next child clears them.
                int left = getPaddingLeft() + x + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x += w;
                rowHeight = Math.max(rowHeight, h);
            }
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
            // Only MarginLayoutParams are accepted, because measure and layout both cast to them;
            // ViewGroup converts other params through generateLayoutParams when a view is added.
            return p instanceof MarginLayoutParams;
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        public LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new MarginLayoutParams(getContext(), attrs);
        }

        @Override
        protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
            // Margins are kept when the given params already have them; plain params keep their
            // width and height and get zero margins.
            return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
        }
    }
}
