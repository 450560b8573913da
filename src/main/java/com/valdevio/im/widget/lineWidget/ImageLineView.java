/*
 * A row with a title and an icon, inflated from view_image_line. All constructors run init, which
 * finds both views and applies an optional lineTitle string resource from the SelectLineView
 * styleable. The icon image is never set here; callers take the ImageView from getIcon and fill it
 * themselves.
 */
package com.valdevio.im.widget.lineWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 带图标的标题栏
 */
public class ImageLineView extends LinearLayout {

    private ImageView iv_icon;
    private TextView tv_title;

    public ImageLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ImageLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ImageLineView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Views are looked up only after inflation attaches view_image_line to this layout.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_image_line, this, true);
        tv_title = (TextView) findViewById(R.id.select_item_title);
        iv_icon = (ImageView) findViewById(R.id.select_item_icon);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SelectLineView);
            // 标题
            int value = ta.getResourceId(R.styleable.SelectLineView_lineTitle, -1);
            // An absent attribute yields -1, so the title keeps the layout's own text.
            if (value > -1) {
                tv_title.setText(value);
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
     * Returns the live ImageView, so callers set its image or listeners directly.
     */
    public ImageView getIcon(){
        return iv_icon;
    }
}
