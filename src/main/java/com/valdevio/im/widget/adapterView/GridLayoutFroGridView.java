/*
 * Adds a listener type whose callback receives this class instead of the base class, by wrapping
 * it in a base-class listener that passes this grid as the parent. The three constructors only
 * hand their arguments to the base class.
 */
package com.valdevio.im.widget.adapterView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The grid of the picture and attachment views: a LinearLayoutFroGridView whose item click
 * listener is told about this grid.
 */
public class GridLayoutFroGridView extends LinearLayoutFroGridView {

    public GridLayoutFroGridView(Context context) {
        super(context);
    }

    public GridLayoutFroGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayoutFroGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(final GridLayoutFroGridView.OnItemClickListener onItemClickListener) {
        // A null listener is passed on as null, which clears the base listener instead of wrapping
        // a null one.
        setOnItemClickListener(onItemClickListener == null ? null : new LinearLayoutFroGridView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearLayoutFroGridView parent, View view, int position, long id) {
                onItemClickListener.onItemClick(GridLayoutFroGridView.this, view, position, id);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(GridLayoutFroGridView parent, View view, int position, long id);
    }
}
