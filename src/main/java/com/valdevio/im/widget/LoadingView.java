/*
 * Builds, in code, a vertically stacked and centred panel with a progress spinner above a loading
 * tip, on a white background. Each of the three constructors runs the same init, so the view looks
 * the same whether it is inflated from XML or created directly.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 加载提示元素，数据加载时覆盖内容区，显示进度和“加载中”提示
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LoadingView(Context context) {
        super(context);
        init(null);
    }

    /**
     * A spinner above the loading tip, centred on an opaque panel so the content under it does
     * not show through.
     */
    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable, the panel consumes taps itself, so while it covers a content area the
        // touches do not reach the views beneath it.
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.white));
        addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView tv_tips = new TextView(getContext());
        tv_tips.setText(R.string.dialog_loading_tip);
        addView(tv_tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
