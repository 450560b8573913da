/*
 * Feeds one grid cell per AppBean, showing its icon resource and name, and recycles cell views
 * through a ViewHolder kept in each view's tag.
 */
package com.lantavel.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.bean.AppBean;
import com.lantavel.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the app panel, one icon and name per AppBean. getItem returns the AppBean, which
 * AppPanalUtil hands to its click listener.
 */
public class AppsAdapter extends BaseAdapter {

    private List<AppBean> mDdata = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * A null list leaves the empty list in place, so the adapter shows no cells; a given list is
     * kept itself, so changes to it show after notifyDataSetChanged.
     */
    public AppsAdapter(Context mContext, List<AppBean> mDdata) {
        inflater = LayoutInflater.from(mContext);
        if (mDdata != null) {
            this.mDdata = mDdata;
        }
    }

    @Override
    public int getCount() {
        return mDdata.size();
    }

    @Override
    public Object getItem(int position) {
        return mDdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The first time a cell is built its views are looked up once and cached in the tag; a
        // recycled cell takes them back from the tag instead of searching again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ekb_item_app, null);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AppBean data = mDdata.get(position);
        // The icon is a drawable resource id, set directly on the image.
        viewHolder.iv_icon.setImageResource(data.getIcon());
        viewHolder.tv_name.setText(data.getFuncName());
        return convertView;
    }

    private final class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
