/*
 * A plain View with only the two standard constructors, adding no drawing or state of its own.
 */
package com.valdevio.im.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dot that marks unread messages.
 */
public class CCPDotView extends View {

    public CCPDotView(Context context) {
        super(context);
    }

    public CCPDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
