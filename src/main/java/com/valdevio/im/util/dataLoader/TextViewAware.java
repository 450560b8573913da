/*
 * ViewAware for a TextView; setText writes only when getView returns a non-null view.
 */
package com.valdevio.im.util.dataLoader;

import android.widget.TextView;

public class TextViewAware extends ViewAware {
    public TextViewAware(TextView textView) {
        super(textView);
    }

    public void setText(String text) {
        TextView textView = (TextView) getView();
        if (textView != null) {
            textView.setText(text);
        }
    }
}
