/*
 * Wraps every subclass layout in the shared activity_base layout with its top bar. After onCreate
 * runs init, setContentView(int) inflates into the main content frame instead of replacing the
 * whole window.
 */
package com.valdevio.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.valdevio.im.R;
import com.valdevio.im.widget.topBar.TopBarView;

public class ImActivityWidthTopBase extends ImActivityBase {
    /**
     * Hides the parent's ViewGroup field of the same name but is set from the same view id.
     */
    protected FrameLayout ft_mainContent;


    protected View mainContentRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the parent's setContentView, because this class's override needs ft_mainContent,
        // which init has not set yet.
        super.setContentView(R.layout.activity_base);
        init();
    }


    @Override
    public void init() {
        super.init();
        ft_mainContent = (FrameLayout) findViewById(R.id.mainContent);
        setupTopar(tb_bopbar);
    }


    protected void setupTopar(TopBarView topBar){
        topBar.setShowMenu(false);
    }


    @Override
    public void setContentView(int layoutResId) {

        // With attachToRoot true, inflate returns the root, so mainContentRoot is the content
        // frame itself rather than the inflated layout.
        mainContentRoot  = getLayoutInflater().inflate(layoutResId, ft_mainContent, true);

    }


}
