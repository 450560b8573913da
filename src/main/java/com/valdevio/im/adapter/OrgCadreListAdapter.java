/*
 * Binds a list of organization cadres to cells that show a picture, a name and a position title.
 * Each cell is inflated once from the configured layout, and its children are cached in a
 * ViewHolder kept as the view's tag. Every getView call then rebinds the cell. Pictures load
 * asynchronously through the shared ImageLoader, using options created once in the constructor.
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
import com.valdevio.im.dataFramework.model.OrgCadre;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 干部列表
 */
public class OrgCadreListAdapter extends ArrayAdapter<OrgCadre> {

    /**
     * Layout id inflated for new cells; the two-argument constructor defaults it to the cadre grid
     * item layout.
     */
    private int resource;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private DisplayImageOptions imgOpt;

    public OrgCadreListAdapter(Context context, List<OrgCadre> objects) {
        this(context, R.layout.list_item_org_cader_grid, objects);
    }

    public OrgCadreListAdapter(Context context, int resource, List<OrgCadre> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.imageLoader = ImageLoader.getInstance();
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Image options are built once here and reused for every cell.
        this.imgOpt = ImageLoadUtils.getImageOpt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            // Recycled views skip inflation and findViewById; their holder is recovered from the
            // tag instead.
            convertView = inflater.inflate(resource, null, false);
            holder = new ViewHolder();
            holder.tv_text = (TextView)convertView.findViewById(R.id.list_item_text);
            holder.tv_position = (TextView)convertView.findViewById(R.id.list_item_position);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.list_item_icon);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        OrgCadre item = getItem(position);
        holder.tv_text.setText(item.getName());
        holder.tv_position.setText(item.getPositionName());

        // Runs on every bind, so a recycled cell's image view is pointed at the new item's
        // picture.
        imageLoader.displayImage(item.getPicture(), holder.iv_icon, imgOpt);

        return convertView;
    }

    private static class ViewHolder{
        ImageView iv_icon;
        TextView tv_text;
        TextView tv_position;
    }
}
