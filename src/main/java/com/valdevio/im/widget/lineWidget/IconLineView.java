/*
 * A row with a round icon and a name text, used as the base for user and organization rows. init
 * inflates view_user, keeps the icon and name views in protected fields and makes this view the
 * icon's click listener. It also takes circular display options from ImageLoadUtils. setIcon loads
 * a URL into the icon through the Universal Image Loader singleton with those options. onClick
 * does nothing here, so icon taps have an effect only in subclasses that override it.
 */
package com.valdevio.im.widget.lineWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 标题栏，包含小图标
 */
public class IconLineView extends LinearLayout implements View.OnClickListener {
    /**
     * Protected so subclasses can set the icon directly, for example to a default drawable.
     */
    protected ImageView iv_icon;
    protected TextView tv_name;
    /**
     * Circular display options from ImageLoadUtils, reused for every image load into the icon.
     */
    protected DisplayImageOptions iconOpt;

    public IconLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public IconLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IconLineView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_user, this, true);

        iv_icon = (ImageView) findViewById(R.id.user_icon);
        tv_name = (TextView) findViewById(R.id.user_name);
        // Icon clicks are routed to onClick, which subclasses override to open a detail screen.
        iv_icon.setOnClickListener(this);
        iconOpt = ImageLoadUtils.getCircleOpt();
    }

    public void setIcon(String url) {
        // Loading goes through the shared ImageLoader instance using the circular options set in
        // init.
        ImageLoader.getInstance().displayImage(url, iv_icon, iconOpt);
    }

    public void setText(String text) {
        tv_name.setText(text);
    }

    @Override
    public void onClick(View view) {

    }
}
