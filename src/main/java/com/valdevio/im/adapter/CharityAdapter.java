/*
 * Binds a list of VCardPhilanthropy records to list rows, showing each record's reason, money
 * amount and display date in three text views. Each row is inflated once and then reused through a
 * ViewHolder kept in the view's tag, so getView looks up child views only for a newly created row.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.VCardPhilanthropy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CharityAdapter extends ArrayAdapter<VCardPhilanthropy> {

    private int resource;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Uses the list_item_pay layout, which must contain the title, text and date ids that getView
     * looks up.
     */
    public CharityAdapter(Context context, List<VCardPhilanthropy> objects) {
        this(context, R.layout.list_item_pay, objects);
    }

    public CharityAdapter(Context context, int resource, List<VCardPhilanthropy> objects) {
        super(context, resource, objects);
        this.resource = resource;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries its ViewHolder in its tag, so only a new row is
        // inflated and searched for its child views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null, false);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VCardPhilanthropy item = getItem(position);
        holder.tv_title.setText(item.getReason());
        // String.valueOf turns the amount into its plain text form before it reaches setText.
        holder.tv_text.setText(String.valueOf(item.getMoney()));
        holder.tv_date.setText(item.getShowDate());

        return convertView;
    }

    /**
     * Caches the three text views of one row so rebinding a recycled row needs no findViewById
     * calls.
     */
    static final class ViewHolder {
        TextView tv_title;
        TextView tv_text;
        TextView tv_date;
    }
}
