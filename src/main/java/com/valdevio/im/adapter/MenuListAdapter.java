/*
 * Renders MenuItems as rows with an icon, a title and an optional subtitle. A oneLine flag chosen
 * at construction picks the default layout and decides whether the subtitle is filled. Rows are
 * inflated once and then reused through a tagged ViewHolder.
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
import com.valdevio.im.dataFramework.model.MenuItem;

import java.util.List;

/**
 * 通用菜单列表适配器
 */
public class MenuListAdapter extends ArrayAdapter<MenuItem> {

    /**
     * Layout inflated for every row; it must contain list_item_title, list_item_text and
     * list_item_icon.
     */
    private int resource;   //布局文件 ID
    private LayoutInflater inflater;
    private boolean oneLine = false;
    private Context context;

    public MenuListAdapter(Context context, int resource, List<MenuItem> objects, boolean oneLine) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.oneLine = oneLine;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MenuListAdapter(Context context, List<MenuItem> objects,boolean oneLine){
        // oneLine selects list_item_default_go_online, otherwise list_item_default_go.
        this(context,oneLine ?R.layout.list_item_default_go_online:R.layout.list_item_default_go, objects, oneLine);
    }

    static final class ViewHolder {
        TextView text_title;
        TextView text_subTitle;
        ImageView img_icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null, false);
            holder.text_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.text_subTitle = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem mi = getItem(position);
        // The second title is appended with no separator, so "A" and "B" display as "AB"; a null
        // or empty second title shows the first alone.
        if(mi.getTitle2()!=null&&!mi.getTitle2().isEmpty()){
            holder.text_title.setText(mi.getTitle()+mi.getTitle2());
        }else {
            holder.text_title.setText(mi.getTitle());
        }
        // In one-line mode the subtitle view is left untouched.
        if(!oneLine)
            holder.text_subTitle.setText(mi.getContent());
        // getIcon is used as a drawable resource id.
        holder.img_icon.setImageResource(mi.getIcon());
        return convertView;
    }
}
