/*
 * A toolbar button made of an icon and a number badge. The badge is hidden when the count is zero
 * or less and shows the number otherwise, and it starts hidden.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevio.im.R;

public class TiebaToolBarItemView extends RelativeLayout {

    private int tipsCount = 0;
    private TextView tv_count;
    private ImageView iv_icon;


    public TiebaToolBarItemView(Context context) {
        super(context);
        init(null);
    }

    public TiebaToolBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TiebaToolBarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    private void init(AttributeSet attrs)
    {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The attrs argument is not read; every instance inflates the same layout.
        li.inflate(R.layout.view_input_toolbar_item, this, true);

        tv_count = (TextView) findViewById(R.id.tv_msg_count);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);

        setTipsCount(0);
    }

    /**
     * 设置消息提示数
     * @param count
     */
    public void setTipsCount(int count)
    {
        // Example: a count of 3 shows "3", while 0 or -2 hides the badge.
        tipsCount = count;
        if(tipsCount <= 0)
        {
            tv_count.setVisibility(GONE);
        }
        else {
            tv_count.setVisibility(VISIBLE);
            tv_count.setText(String.valueOf(tipsCount));
        }
    }

    /**
     * Takes a drawable resource id.
     */
    public void setIcon(int res)
    {
        iv_icon.setImageResource(res);
    }
}
