/*
 * Combines a SideBar letter strip and a tips TextView from an inflated layout, and turns each
 * touched letter into a jump in a list. The owner must supply both a SectionIndexer and the
 * AdapterView it feeds; until both are set, touches move nothing.
 */
package com.valdevio.im.widget.sideBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 组合性侧导航实现
 */
public class LetterSideBarView extends RelativeLayout {
    private SideBar sideBar;
    private TextView tv_tips;
    private SectionIndexer adapter;
    private AdapterView adapterView;

    public LetterSideBarView(Context context) {
        super(context);
        init(null);
    }

    public LetterSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public LetterSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Each constructor ends here, so the child views exist as soon as this view is built; attrs is
     * accepted but not read.
     */
    private void init(AttributeSet attrs){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sidebar, this,true);

        sideBar=(SideBar)this.findViewById(R.id.sidebar_bar);
        tv_tips=(TextView)findViewById(R.id.sidebar_tips);
        sideBar.setTextView(tv_tips);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if(adapter!=null){
                    if (getAdapterView()!=null){
                        // The first char of the letter is widened to an int section index, so "A"
                        // asks for section 65; the letter string must be non-empty.
                        int position = adapter.getPositionForSection(s.charAt(0));
                        // -1 means no section matched, and the list stays where it is.
                        if(position != -1){
                            getAdapterView().setSelection(position);
                        }
                    }
                }
            }
        });
    }

    public SectionIndexer getAdapter() {

        return adapter;
    }

    public void setAdapter(SectionIndexer adapter) {
        this.adapter = adapter;
    }

    public AdapterView getAdapterView() {
        return adapterView;
    }

    public void setAdapterView(AdapterView adapterView) {
        this.adapterView = adapterView;
    }
}
