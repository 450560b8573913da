/*
 * Shows group search results as rows holding the group's display name, its declared text and the
 * image from getHead150(), loaded with the user icon options. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用途：搜索的结果
 */
public class GroupSearchResultAdapter extends ArrayAdapter<ImGroup> {
    private static class ViewHolder {
        TextView text_title;
        TextView text_subTitle;
        ImageView img_icon;

    }

    private Context mContext;

    /**
     * These options are built once in the constructor and shared by every row's image load.
     */
    private DisplayImageOptions userIconOpt;
    private int resource;


    private ImageLoader imageLoader;

    public GroupSearchResultAdapter(Context mContext,List<ImGroup> list){
        this(mContext,R.layout.list_item_default,list);
    }

    public GroupSearchResultAdapter(Context mContext,int resource, List<ImGroup> list) {
        super(mContext, resource,list);
        this.resource = resource;
        this.mContext = mContext;
        this.imageLoader = ImageLoader.getInstance();
        this.userIconOpt = ImageLoadUtils.getUserOpt();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever the backing list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, so layout parameters on the row's root element
            // are not applied.
            view = LayoutInflater.from(mContext).inflate(resource,null);
            viewHolder.text_title = (TextView) view.findViewById(R.id.list_item_title);
            viewHolder.text_subTitle = (TextView) view.findViewById(R.id.list_item_text);
            viewHolder.img_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }

        ImGroup item = getItem(position);

        viewHolder.text_title.setText(item.getShowName());
        viewHolder.text_subTitle.setText(item.getDeclared());
        this.imageLoader.displayImage(item.getHead150(), viewHolder.img_icon,this.userIconOpt);
        return view;
    }
}
