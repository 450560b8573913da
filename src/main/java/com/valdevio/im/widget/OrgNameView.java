/*
 * Text view that registers itself as its own click listener; on click it opens the organization
 * page for the id stored in its tag through LinkUtils.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valdevio.im.util.LinkUtils;

/**
 * 显示组织机构名称的控件；tag需要设置为组织机构ID；可由其他控件派生完成，其系统机制为OnClick
 * 
 */
public class OrgNameView extends TextView implements View.OnClickListener {

	public OrgNameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public OrgNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public OrgNameView(Context context) {
		super(context);
		init(null);
	}

    private void init(AttributeSet attrs) {
        setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
    	
        // With no tag set, a click does nothing; any tag object is turned into the id string by
        // String.valueOf.
        if(getTag() != null) {
        	LinkUtils.openOrg(getContext(), String.valueOf(getTag()));
        }
    }
}
