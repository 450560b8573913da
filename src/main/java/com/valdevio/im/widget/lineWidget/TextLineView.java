/*
 * A read-only row with a title and a text, inflated from view_text_line. All constructors run
 * init, which finds the two views by their list_item ids. It then applies optional lineTitle and
 * lineText string resources from the SelectLineView styleable. Afterwards both texts are changed
 * only through the String setters.
 */
package com.valdevio.im.widget.lineWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 单独的文字显示，无输入框，也无其它功能
 */
public class TextLineView extends LinearLayout {

    private TextView tv_text, tv_title;

    public TextLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public TextLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextLineView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_text_line, this, true);
        // These views use the list_item ids from view_text_line, not the select_item ids of the
        // other row layouts.
        tv_title = (TextView) findViewById(R.id.list_item_title);
        tv_text = (TextView) findViewById(R.id.list_item_text);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SelectLineView);
            // 标题
            int value = ta.getResourceId(R.styleable.SelectLineView_lineTitle, -1);
            // Absent attributes return -1 and leave the layout text in place.
            if (value > -1) {
                tv_title.setText(value);
            }
            // 右侧文字自文字
            value = ta.getResourceId(R.styleable.SelectLineView_lineText, -1);
            if (value > -1) {
                tv_text.setText(value);
            }
            // Recycled once both resource ids are read.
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
     * Returns the displayed text as a String, converted from the TextView's CharSequence.
     */
    public String getText() {
        return tv_text.getText().toString();
    }

    public void setText(String value) {
        tv_text.setText(value);
    }

}
