/*
 * Plain holder for one icon view and two text views, with no behaviour.
 */
package com.valdevio.im.adapter.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

public class DefaultViewHolder {

    public ImageView iv_icon;
    public TextView tv_title;
    public TextView tv_text;
}
