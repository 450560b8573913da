/*
 * Base ArrayAdapter for rows with an icon, a title and a detail text. getView inflates the layout
 * only when no recycled view is given, caches the three views in a ViewHolder tag, and then passes
 * the holder and position to the subclass's setupData to fill them. The two-argument constructor
 * uses the default list item layout.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class DefaultIconTextBaseAdapter<T> extends ArrayAdapter<T> {

    protected int resource;

    protected Context mContext;
    protected ImageLoader imageLoader;


    public DefaultIconTextBaseAdapter(Context context, List<T> list) {
        this(context, R.layout.list_item_default, list);
    }

    /**
     * Any layout passed here must contain list_item_icon, list_item_title and list_item_text, or
     * the matching holder fields stay null.
     */
    public DefaultIconTextBaseAdapter(Context context, int resource, List<T> list) {
        super(context, resource, list);
        this.resource = resource;
        this.mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, resource, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.tv_detail = (TextView) convertView.findViewById(R.id.list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setupData(holder, position);
        return convertView;
    }

    /**
     * Called on every bind, including recycled rows, so implementations should set every holder
     * field they use.
     */
    protected abstract void setupData(ViewHolder holder, int position);

    protected static class ViewHolder {
        public ImageView iv_icon;
        /**
         * 主标题名称
         */
        public TextView tv_title;
        /**
         * 显示信息的内容
         */
        public TextView tv_detail;
    }
}
