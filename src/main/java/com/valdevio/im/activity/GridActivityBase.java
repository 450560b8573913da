package com.valdevio.im.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.valdevio.im.R;

/**
 * A screen with the top bar over a grid; subclasses fill gv_list in setupView.
 */
public abstract class GridActivityBase extends ImActivityWidthTopBase {

    protected GridView gv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run init, which put the grid into the content area.
        setupView();
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_grid);
        gv_list = (GridView) findViewById(R.id.gv_list);
    }

    protected abstract void setupView();
}
