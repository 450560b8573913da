/*
 * Binds a list of Orders to rows that show the product name, record date, service account, product
 * icon and state. Rows are recycled through a tagged ViewHolder. The three-argument constructor
 * lets a caller swap in a different row layout.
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
import com.valdevio.im.dataFramework.model.Orders;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderListAdapter extends ArrayAdapter<Orders> {
    /**
     * Layout id inflated for each new row; the two-argument constructor uses
     * R.layout.list_item_order.
     */
    private int resource;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions iconOpt;
    public OrderListAdapter(Context context, List<Orders> items) {
        this(context, R.layout.list_item_order, items);
    }
    public OrderListAdapter(Context context, int resource, List<Orders> items) {
        super(context, resource, items);
        this.resource=resource;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Icon display options for service products, taken from ImageLoadUtils.
        iconOpt = ImageLoadUtils.getServiceProductOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder fields are looked up once per inflated row and reused through the tag on later
        // calls.
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            // Inflating with a null parent leaves the layout root's own layout parameters
            // unapplied.
            convertView=inflater.inflate(resource, null, false);

            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.tv_state=(TextView)convertView.findViewById(R.id.list_item_state);
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }

        Orders item=getItem(position);
        holder.tv_title.setText(item.getProductName());
        // The record time is formatted by DateUtils.getDateString.
        holder.tv_date.setText(DateUtils.getDateString(item.getRecordTime()));
        // With no service product, the text is cleared and a default image is set, so a recycled
        // row never shows the previous order's account or icon.
        if (item.getServiceProduct()!=null){
            holder.tv_text.setText(item.getServiceProduct().getServiceAccount());
            imageLoader.displayImage(item.getServiceProduct().getIcon(), holder.iv_icon, iconOpt);
        }
        else{
            holder.tv_text.setText("");
            holder.iv_icon.setImageResource(R.drawable.default_image);
        }

        // The state label comes from the order on every bind, so it always overwrites whatever a
        // recycled row held.
        holder.tv_state.setText(item.getStateStrRes());

        return convertView;
    }
    private static class ViewHolder{
        TextView tv_title;
        TextView tv_state;
        TextView tv_text;
        TextView tv_date;
        ImageView iv_icon;
    }
}
