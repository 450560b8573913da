/*
 * An empty FrameLayout subclass: each constructor only passes its arguments to FrameLayout, adding
 * no views or behavior.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 关注按钮
 */
public class AttentButton extends FrameLayout {

    public AttentButton(Context context) {
        super(context);

    }

    public AttentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AttentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
