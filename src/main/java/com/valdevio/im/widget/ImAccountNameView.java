/*
 * Text view that registers itself as its own click listener; on click it opens the account card
 * for the id stored in its tag through LinkUtils.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valdevio.im.util.LinkUtils;

/**
 * 显示IM账户名称的控件，外观表现为文本；tag需要设置为IM账户ID；可由其他控件派生完成，其系统机制为OnClick
 * 
 */
public class ImAccountNameView extends TextView implements View.OnClickListener {

	public ImAccountNameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public ImAccountNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ImAccountNameView(Context context) {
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
        	LinkUtils.openAccountCard(getContext(), String.valueOf(getTag()));
        }
    }
}
