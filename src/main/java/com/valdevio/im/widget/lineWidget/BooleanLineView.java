/*
 * A single row with a title, a smaller tips text and a checkbox, built by inflating
 * view_boolean_line into this LinearLayout. All three constructors run init, which finds the child
 * views and then applies the optional lineTitle and lineTips string resources from the shared
 * SelectLineView styleable. The checked state lives only in the CheckBox and is read and written
 * through setCheck and getCheck.
 */
package com.valdevio.im.widget.lineWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 带选择框的标题栏，除中间白色部分外，都由本控件生成
 * 左侧标题文字，必须
 * 右侧小文字，可选
 * 右侧选择框，必须
 */
public class BooleanLineView extends LinearLayout {

    private TextView tv_tips, tv_title;
    private CheckBox chk_boolean;

    public BooleanLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public BooleanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BooleanLineView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Inflation must come before the findViewById calls, because the child views exist only after
     * the layout is attached to this view.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_boolean_line, this, true);

        tv_title = (TextView) findViewById(R.id.select_item_title);
        tv_tips = (TextView) findViewById(R.id.select_item_tips);
        chk_boolean = (CheckBox) findViewById(R.id.select_item_checkbox);

        if (attrs != null) {
            // Reads from the SelectLineView styleable, which the sibling row widgets also use for
            // their attributes.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SelectLineView);
            // 标题
            int value = ta.getResourceId(R.styleable.SelectLineView_lineTitle, -1);
            // -1 is the default when the attribute is absent, so only a real resource id reaches
            // setText(int).
            if (value > -1) {
                tv_title.setText(value);
            }
            // 小标题
            value = ta.getResourceId(R.styleable.SelectLineView_lineTips, -1);
            if (value > -1) {
                tv_tips.setText(value);
            }
            // The TypedArray is returned to the system once both attributes have been read.
            ta.recycle();
        }

    }

    public String getTitle() {
        return tv_title.getText().toString();
    }

    public void setTitle(String value) {
        tv_title.setText(value);
    }



    public void setCheck(boolean value){
        chk_boolean.setChecked(value);
    }

    public boolean getCheck(){
        return chk_boolean.isChecked();
    }
}
