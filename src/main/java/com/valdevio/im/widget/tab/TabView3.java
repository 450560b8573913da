/*
 * Same tab bar as TabView, drawn with no dividers and a different cell layout.
 */
package com.valdevio.im.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;

public class TabView3 extends TabView {

    public TabView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabView3(Context context) {
        super(context);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // Runs the base setup first, then turns off the dividers it configured.
        super.init(attrs);
        this.setShowDividers(SHOW_DIVIDER_NONE);
    }

    @Override
    protected View createItem() {
        // Cells come from the third item layout, which still needs the child ids TabView looks up.
        return inflate(getContext(), R.layout.view_tab_top_item3, null);
    }
}
