/*
 * Vertical layout whose first child is a title header created at construction; the children after
 * it are shown or hidden together when the header is tapped. The title text can come from the
 * foldTitle styled attribute. The opened flag starts true and each tap flips it. The tap then sets
 * every child after the header to VISIBLE or GONE.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 支持折叠的控件
 * 
 */
public class FoldLayout extends LinearLayout {

	// 界面元素
	private TextView tv_title;
	private View v_title_layout;
	
	// 状态
	private boolean opened = true;
	
	
	public FoldLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public FoldLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FoldLayout(Context context) {
		super(context);
        init(null);
	}
	
    private void init(AttributeSet attrs) {
    	
        setOrientation(LinearLayout.VERTICAL);
    	
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	// The header is added first so it is child 0, which the toggle loop skips to keep the
    	// header on screen.
    	FrameLayout head = new FrameLayout(getContext());
        addView(head);
        li.inflate(R.layout.fold_layout, head);
        
        tv_title = (TextView)head.findViewById(R.id.fold_layout_title);
        v_title_layout = head.findViewById(R.id.fold_layout_title_layout);
        
        // Only the foldTitle attribute is read; its resource id becomes the header title when one
        // is given.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,R.styleable.FoldLayout);
        int cnt = ta.getIndexCount();
        for(int i=0; i<cnt; i++) {
            int id = ta.getIndex(i);
            if(id == R.styleable.FoldLayout_foldTitle) {
            	// -1 is the fallback for a missing resource, so a title is set only for a real id.
            	int titleId = ta.getResourceId(R.styleable.FoldLayout_foldTitle, -1);
            	if(titleId > -1) {
            		tv_title.setText(titleId);
            	}
            }
        }
        ta.recycle();
        
        v_title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            	opened = !opened;
            	int visibility = opened ? View.VISIBLE : View.GONE;
                int cnt = getChildCount();
                // Starts at index 1 to skip the header, so only the children added after it, such
                // as those from the XML layout, are folded.
                for(int i=1; i<cnt; i++) {
                    getChildAt(i).setVisibility(visibility);
                }
            }
        });
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Stores the flag that the next header tap inverts.
	 */
	public void setOpened(boolean opened) {
		this.opened = opened;
	}
}
