/*
 * Binds Sponsor items into reused row views: each row keeps its text and image views in a
 * ViewHolder on the view's tag. getView sets the sponsor's name and has the shared ImageLoader
 * load the logo from its URL with the app's image options.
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
import com.valdevio.im.dataFramework.model.Sponsor;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 赞助商列表适配器: each sponsor's logo above its name, in the cells OrgHonorAdapter uses.
 */
public class OrgSponsorAdapter extends ArrayAdapter<Sponsor> {

    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private DisplayImageOptions imgOpt;

    public OrgSponsorAdapter(Context context, List<Sponsor> objects) {
        // The layout is also passed to ArrayAdapter, but getView inflates it itself.
        super(context, R.layout.list_item_honor2, objects);
        this.imageLoader = ImageLoader.getInstance();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imgOpt = ImageLoadUtils.getImageOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row is not attached here; the list adds it.
            convertView = inflater.inflate(R.layout.list_item_honor2, null, false);
            holder = new ViewHolder();
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            // Stored on the tag so a recycled row skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Sponsor item = getItem(position);
        holder.tv_text.setText(item.getName());
        // The image view is handed to the loader on every bind, including for a recycled row, with
        // the URL of the sponsor now in that row.
        imageLoader.displayImage(item.getImageUrl(), holder.iv_icon, imgOpt);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_icon;
        TextView tv_text;
    }
}
