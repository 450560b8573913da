/*
 * Lists an organization's honors, each row showing the honor's text and an image. Rows are
 * inflated once from the configured layout, with their children cached in a ViewHolder kept as the
 * tag, and are then rebound on each getView call. Images load asynchronously through the shared
 * ImageLoader, using options created in the constructor.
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
import com.valdevio.im.dataFramework.model.Honor;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 荣誉列表适配器
 */
public class OrgHonorAdapter extends ArrayAdapter<Honor> {

    /**
     * Layout for new rows; the two-argument constructor uses the honor item layout.
     */
    private int resource;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private DisplayImageOptions imgOpt;

    public OrgHonorAdapter(Context context, List<Honor> objects) {
        this(context, R.layout.list_item_honor2, objects);
    }

    public OrgHonorAdapter(Context context, int resource, List<Honor> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.imageLoader = ImageLoader.getInstance();
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Options are created once here and shared by every row's image load.
        this.imgOpt = ImageLoadUtils.getImageOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(resource, null, false);
            holder = new ViewHolder();
            holder.tv_text = (TextView)convertView.findViewById(R.id.list_item_text);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Honor item = getItem(position);
        // Text and image are set on every bind, so a recycled row shows the current honor and not
        // the previous one.
        holder.tv_text.setText(item.getContents());

        imageLoader.displayImage(item.getImageUrl(), holder.iv_icon, imgOpt);

        return convertView;
    }

    private static class ViewHolder{
        ImageView iv_icon;
        TextView tv_text;
    }
}
