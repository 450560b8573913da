package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The label cloud of the card and label screens: the same wrapping rows as FlowAdapterView.
 */
public class FlowAdapterView2 extends FlowAdapterView {

    public FlowAdapterView2(Context context) {
        super(context);
    }

    public FlowAdapterView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowAdapterView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
