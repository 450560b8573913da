/*
 * A selection row: a title on the left and a value text on the right, inflated from
 * view_select_line. init applies lineTitle, lineText, mustInput and alignmentLeft from the
 * SelectLineView styleable. The mustSelect flag is set through setMustSelect, which switches the
 * value's hint between a "must select" string and no hint. The flag is only stored and exposed
 * through isMustSelect; nothing in the view enforces it. The value is plain text that callers set
 * after a choice is made, either as a String or as a string resource id.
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

/**
 * 带选择框的标题栏，除中间白色部分外，都由本控件生成
 * 左侧标题文字，必须
 * 右侧小文字，可选
 * 右侧选择框，必须
 */
public class SelectLineView extends LinearLayout {

    private TextView tv_text;
    private TextView tv_title;
    private boolean mustSelect;

    public SelectLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public SelectLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SelectLineView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_select_line, this, true);
        tv_title = (TextView) findViewById(R.id.select_item_title);
        tv_text = (TextView) findViewById(R.id.select_item_text);

        // With no attributes the row keeps the layout defaults and mustSelect stays false.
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
            // 必须选择
            boolean mustInput = ta.getBoolean(R.styleable.SelectLineView_mustInput, false);
            // Applied whether true or false, so the hint always ends in one of its two states.
            setMustSelect(mustInput);
            // 左对齐
            boolean alignmentLeft = ta.getBoolean(R.styleable.SelectLineView_alignmentLeft, false);
            if(alignmentLeft){
                tv_text.setGravity(Gravity.LEFT);
                // Left alignment also drops every compound drawable on the value text, not just
                // the gravity.
                tv_text.setCompoundDrawables(null,null,null,null);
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

    public String getText() {
        return tv_text.getText().toString();
    }

    public void setText(String value) {
        tv_text.setText(value);
    }

    /**
     * Resolves the resource through the context before setting it, so an invalid id fails in
     * getString.
     */
    public void setText(int value){
        tv_text.setText(getContext().getString(value));
    }

    public boolean isMustSelect() {
        return mustSelect;
    }

    /**
     * True shows the tips_must_select hint, so an empty value reads as a required choice; false
     * clears the hint.
     */
    public void setMustSelect(boolean mustSelect) {
        this.mustSelect = mustSelect;
        if(mustSelect){
            tv_text.setHint(R.string.tips_must_select);
        }else{
            tv_text.setHint("");
        }
    }

}
