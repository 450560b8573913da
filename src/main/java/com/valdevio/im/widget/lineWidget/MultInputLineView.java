/*
 * A row with a title above a multi-line TipsCountEditText, inflated from
 * view_text_input_multiline. init applies lineTitle, lineText, lineHint, mustInput and
 * alignmentLeft from the SelectLineView styleable. An explicit hint wins over the must-input hint.
 * As with the single-line row, the mustSelect flag is only stored and reported through
 * isMustSelect; nothing in the view enforces it.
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
 * 带多行输入框的标题栏
 * 标题文字
 * 多行输入框
 */
public class MultInputLineView extends LinearLayout {

    private TipsCountEditText tv_text;
    private TextView tv_title;
    private boolean mustSelect;

    public MultInputLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public MultInputLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultInputLineView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_text_input_multiline, this, true);
        // These ids are specific to the multi-line layout and differ from the select_item ids the
        // other rows use.
        tv_title = (TextView) findViewById(R.id.text_input_titel);
        tv_text = (TipsCountEditText) findViewById(R.id.text_input_text);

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
                tv_text.setText(value);
            }
            // 编辑框提示
            value = ta.getResourceId(R.styleable.SelectLineView_lineHint, -1);
            // When lineHint is set it becomes the hint and mustInput is never read, so mustSelect
            // stays false even if mustInput is true in XML.
            if (value > -1) {
                tv_text.setHint(value);
            } else {
                // 必须选择
                boolean mustInput = ta.getBoolean(R.styleable.SelectLineView_mustInput, false);
                setMustSelect(mustInput);
            }
            // 左对齐
            boolean alignmentLeft = ta.getBoolean(R.styleable.SelectLineView_alignmentLeft, false);
            // Left alignment affects only the input's gravity.
            if (alignmentLeft) {
                tv_text.setGravity(Gravity.LEFT);
            }
            // Recycled after all five attributes are read.
            ta.recycle();
        }

    }

    public String getTitle() {
        return tv_title.getText().toString();
    }

    public void setTitle(String value) {
        tv_title.setText(value);
    }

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
     * Calling this later replaces any lineHint from XML: true sets the tips_must_input hint and
     * false clears it.
     */
    public void setMustSelect(boolean mustSelect) {
        this.mustSelect = mustSelect;
        if (mustSelect) {
            tv_text.setHint(R.string.tips_must_input);
        } else {
            tv_text.setHint("");
        }
    }


}
