package com.valdevio.im.util.dataLoader;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds a view weakly while data is loaded for it.
 */
public class ViewAware {
    private WeakReference<View> viewRef;

    public ViewAware(View view) {
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Identity is the view's hashCode; once collected (or when there was none), falls back to this
     * wrapper's own hash, so the id changes.
     */
    public int getId() {
        View view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    public View getView() {
        return viewRef.get();
    }
}
