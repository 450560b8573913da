/*
 * Shows payment records, one row each with the target, the amount as text, and the record date
 * exactly as the model returns it. Rows come from list_item_pay by default, or from any layout
 * passed in that has title, text and date views. Rows are reused through a holder stored in the
 * view's tag.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.Pay;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消费记录适配器
 *
 */
public class PayAdapter extends ArrayAdapter<Pay> {
    private LayoutInflater inflater;
    private int resource;
    private ImageLoader imageLoader;

    public PayAdapter(Context context, List<Pay> objects) {
        this(context, R.layout.list_item_pay, objects);
    }

    public PayAdapter(Context context, int resource, List<Pay> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its three views are looked up once. A reused row gets its
        // holder back from the tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(this.resource,null,false);
            holder.tv_title = (TextView)convertView.findViewById(R.id.list_item_title);
            holder.tv_text = (TextView)convertView.findViewById(R.id.list_item_text);
            holder.tv_date = (TextView)convertView.findViewById(R.id.list_item_date);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Pay entity = this.getItem(position);
        holder.tv_title.setText(entity.getTarget());
        // String.valueOf turns the amount into text. Passing an int straight to setText would be
        // read as a string resource id.
        holder.tv_text.setText(String.valueOf(entity.getPay()));
        holder.tv_date.setText(entity.getRecordDate());

        return convertView;
    }

    /**
     * Holds the three text views found when a row was inflated.
     */
    static final class ViewHolder {
        TextView tv_title;
        TextView tv_text;
        TextView tv_date;
    }
}
