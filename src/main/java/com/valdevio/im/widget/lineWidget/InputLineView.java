/*
 * A row with a title on the left and a TipsCountEditText on the right, inflated from
 * view_input_line. init applies the optional lineTitle, lineText, mustInput and alignmentLeft
 * attributes from the SelectLineView styleable. The mustSelect flag is stored by setMustSelect,
 * which also swaps the input's hint between a "must input" string and no hint. The flag is only
 * stored and exposed through isMustSelect; nothing in the view enforces it.
 */
package com.valdevio.im.widget.lineWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.widget.TipsCountEditText;

/**
 * 带输入框的标题栏
 * 左侧标题文字
 * 右侧输入框
 */
public class InputLineView extends LinearLayout {

    private TipsCountEditText tv_text;
    private TextView tv_title;
    private boolean mustSelect;

    public InputLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public InputLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public InputLineView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_input_line, this, true);
        tv_title = (TextView) findViewById(R.id.select_item_title);
        tv_text = (TipsCountEditText) findViewById(R.id.select_item_text);

        // Without XML attributes the row keeps the layout defaults and mustSelect stays false.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SelectLineView);
            // 标题
            int value = ta.getResourceId(R.styleable.SelectLineView_lineTitle, -1);
            if (value > -1) {
                tv_title.setText(value);
            }
            // 右侧文字自文字
            value = ta.getResourceId(R.styleable.SelectLineView_lineText, -1);
            if (value > -1) {
                // An initial text resource fills the input itself rather than its hint.
                tv_text.setText(value);
            }
            // 必须选择
            boolean mustInput = ta.getBoolean(R.styleable.SelectLineView_mustInput, false);
            // Called even when the attribute is false, so the hint is always set to one of its two
            // states when attributes are present.
            setMustSelect(mustInput);
            // 左对齐
            boolean alignmentLeft = ta.getBoolean(R.styleable.SelectLineView_alignmentLeft, false);
            if(alignmentLeft){
                // Only moves the text to the left; without the attribute the layout's own gravity
                // is kept.
                tv_text.setGravity(Gravity.LEFT);
            }
            ta.recycle();
        }

    }

    public String getTitle() {
        return tv_title.getText().toString();
    }

    public void setTitle(String value) {
        tv_title.setText(value);
    }

    /**
     * Returns the current typed content converted from the editable text.
     */
    public String getText() {
        return tv_text.getText().toString();
    }

    public void setText(String value) {
        tv_text.setText(value);
    }

    public boolean isMustSelect() {
        return mustSelect;
    }

    /**
     * The flag and the hint change together: true shows the tips_must_input string as the hint,
     * false clears the hint.
     */
    public void setMustSelect(boolean mustSelect) {
        this.mustSelect = mustSelect;
        if(mustSelect){
            tv_text.setHint(R.string.tips_must_input);
        }else{
            tv_text.setHint("");
        }
    }



}
