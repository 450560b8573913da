/*
 * Empty-state view that inflates a two-line tip layout and fills both lines from format strings
 * using a target name. init starts with a default target name from resources. setTargetName stores
 * a new name and rewrites both texts together.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 错误提示元素，替代GridView或ListView显示的空白，提供更友好的提示信息，如“无好友”等
 * 
 */
public class ErrorView extends LinearLayout {

    private TextView tv_mainTips;
    private TextView tv_moreTips;
    private String targetName;

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ErrorView(Context context) {
        super(context);
        init(null);
    }
    
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item_error, this, true);
        
        tv_mainTips = (TextView)findViewById(R.id.error_tips_main);
        tv_moreTips = (TextView)findViewById(R.id.error_tips_more);
        
        // The default name means both tips are formatted right after construction, before any
        // caller supplies a name.
        targetName = getContext().getString(R.string.tips_error_target_default);
        setTargetName(targetName);
    }
    
    public void setTargetName(String targetName) {
        this.targetName = targetName;
        // Each tip is a format resource that takes the target name as its argument.
        tv_mainTips.setText(getContext().getString(R.string.tips_error_main, this.targetName));
        tv_moreTips.setText(getContext().getString(R.string.tips_error_more, this.targetName));
    }
}
