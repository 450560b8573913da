/*
 * On each measure and layout, fillChildren rebuilds all children from the adapter when the
 * dataChanged flag is set, and both the data observer and setAdapter raise that flag. Children sit
 * side by side in adapter order, starting at the left padding. Scrolling moves the view's scrollX
 * and is always clamped between 0 and contentWidth minus the view width. Every touch goes to the
 * children and also to a GestureDetector: a drag scrolls directly, a fling runs the Scroller that
 * computeScroll advances, and a tap is matched to a child by its x. contentWidth is only known
 * after onLayout, so before the first layout the scroll limit is 0.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that scrolls sideways (drag and fling). Every item of the adapter is
 * a child; a tap on one reports it to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Starts true so the first measure builds children even if no change has been reported.
     */
    private boolean dataChanged = true;
    /**
     * The right edge of the last child plus right padding, set by the last onLayout; it bounds the
     * scroll range.
     */
    private int contentWidth = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the rebuild; the children are recreated in the next measure or layout
            // pass.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled like a change, so all children are rebuilt.
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch down stops a running fling so the row can be caught mid-motion.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the finger's movement since the last scroll event and is positive
                // when the finger moves left, so adding it makes the content follow the finger.
                // Example: at scrollX 100, a 30 px move to the left gives 130, unless that passes
                // the maximum.
                scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocityX) must raise
                // scrollX; the fling is bounded by 0 and getMaxScroll, and computeScroll applies
                // its steps.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScroll(), 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adds scrollX to turn the touch x into content x, because children are laid out
                // in unscrolled coordinates; a child's index equals its adapter position because
                // fillChildren adds every item in order.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first so its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Old children are dropped at once and a rebuild is flagged through the observer, so a
        // null adapter leaves the row empty.
        removeAllViewsInLayout();
        dataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the item at position to the left edge, as far as the content allows.
     */
    @Override
    public void setSelection(int position) {
        // Only existing children count, so before the first measure or layout the call does
        // nothing.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(clampScroll(getChildAt(position).getLeft() - getPaddingLeft()), 0);
        }
    }

    /**
     * Rebuilds the children from the adapter after a change.
     */
    private void fillChildren() {
        // Returns early unless a rebuild was flagged, so repeated measure and layout passes keep
        // the same child views.
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // No view is offered for reuse, so every rebuild asks the adapter for all items anew.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // By default a child is as wide as its content and fills the row's height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillChildren();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int vPadding = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        int totalWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int childHeightSpec;
            // The child's height spec is unbounded when this view's height is unbounded. A fixed
            // child height is exact, and MATCH_PARENT fills an exact height minus padding.
            // Otherwise the child may take up to that height.
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (params.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            } else if (params.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - vPadding, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - vPadding, MeasureSpec.AT_MOST);
            }
            // Children are not limited in width unless they set a fixed width, so each takes its
            // natural width and the row scrolls instead.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            totalWidth += child.getMeasuredWidth();
        }
        // Example: with AT_MOST 200, 10 px padding top and bottom, and a tallest child of 250, the
        // height is 270, which is capped to 200.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight + vPadding;
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        // Unless the width is unbounded, the view takes the full offered width whatever its
        // content; contentWidth, not this value, sets the scroll range.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? totalWidth : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        fillChildren();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: 8 px padding on each side and three 100 px children give 316.
        contentWidth = x + getPaddingRight();
        // Re-clamps the current scroll, since fewer or narrower children can shrink the range.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int getMaxScroll() {
        // Example: a contentWidth of 316 in a 200 px wide view gives 116, and content narrower
        // than the view gives 0, so it cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(x, getMaxScroll()));
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame moves to the scroller's clamped position and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(clampScroll(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children get the touch as usual; the row itself always follows it too.
        super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming here even when no child handled the
        // down event.
        return true;
    }
}
