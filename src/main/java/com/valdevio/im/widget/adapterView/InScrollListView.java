/*
 * Stacks every adapter item in one LinearLayout, vertical by default, and reuses item views
 * through the AdapterViewBase cache. Divider and orientation setters apply to the inner layout at
 * once, while adapter changes rebuild the whole list.
 */
package com.valdevio.im.widget.adapterView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdevio.im.R;

public class InScrollListView extends AdapterViewBase {

    /**
     * Same object as the base class viewGroup, assigned in CreateViewGroup.
     */
    LinearLayout viewGroup;
    private boolean showDividing = false;
    private int mOrientation = LinearLayout.VERTICAL;

    public InScrollListView(Context context) {
        super(context);
    }

    public InScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // Attributes are read before super.init because CreateViewGroup, called from there, uses
        // mOrientation.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.InScrollListView);
        showDividing = ta.getBoolean(R.styleable.InScrollListView_showDividing, false);
        mOrientation = ta.getInteger(R.styleable.InScrollListView_listOrientation, LinearLayout.VERTICAL);
        ta.recycle();
        super.init(attrs);
        // Must run after super.init, which creates the inner layout it changes.
        setShowDividing(showDividing);
    }

    @Override
    protected ViewGroup CreateViewGroup() {
        viewGroup = new LinearLayout(getContext());
        viewGroup.setOrientation( mOrientation);
        return viewGroup;
    }

    @Override
    protected void bindView() {
        buildViewStart();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                int type = adapter.getItemViewType(i);
                // The inner layout is passed as the parent for the views the adapter builds.
                View v = adapter.getView(i, getCacheView(type), viewGroup);
                v.setTag(R.id.adapter_view_position, i);
                v.setOnClickListener(onClickListener);
                v.setOnLongClickListener(onLongClickListener);
                addViewToViewGroup(v);
                addToCacheViews(type, v);
            }
            buildViewFinish();
        }
    }

    public boolean isShowDividing() {
        return showDividing;
    }

    public void setShowDividing(boolean showDividing) {
        this.showDividing = showDividing;
        if (showDividing) {
            viewGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            viewGroup.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider));
        } else {
            viewGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            viewGroup.setDividerDrawable(null);
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Applies to the inner layout at once; no rebind is needed.
     */
    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
        this.viewGroup.setOrientation(mOrientation);
    }
}
