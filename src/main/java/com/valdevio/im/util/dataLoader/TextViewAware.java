package com.valdevio.im.util.dataLoader;

import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TextViewAware {
    private WeakReference<TextView> viewRef;
    public TextViewAware(TextView textView) {
        viewRef = new WeakReference<TextView>(textView);
    }

    /**
     * Identity is the TextView's hashCode; once collected, falls back to this wrapper's own hash,
     * so the id changes.
     */
    public int getId() {
        TextView view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    public void setText(String text) {
        TextView textView = viewRef.get();
        if (textView != null) {
            textView.setText(text);
        }
    }
}
