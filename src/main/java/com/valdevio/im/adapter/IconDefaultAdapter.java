/*
 * Generic row adapter for any IItemShow: each row shows the display name, an optional content line
 * and an icon loaded from getIcon(). The icon's display options are chosen by the item's default
 * icon and cached per id, so rows sharing a default icon reuse one options object. Setting oneLine
 * hides the content line for rows bound afterwards; setOneLine itself does not refresh the list.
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
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 显示图标，title,content的列表项
 *
 * 第一行显示名称，第二行显示内容
 *
 */
public class IconDefaultAdapter<T extends IItemShow> extends ArrayAdapter<T> {
    static final class ViewHolder {
        TextView text_title;
        TextView text_subTitle;
        ImageView img_icon;
    }

    private int resource;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * This is the cache behind getIconOpt, keyed by default icon resource id.
     */
    private HashMap<Integer, DisplayImageOptions> iconOpts;

    /**
     * This is false by default, so rows show two lines until setOneLine(true).
     */
    private boolean oneLine;

    public IconDefaultAdapter(Context context, List<T> list) {
        this(context, R.layout.list_item_default, list);
    }

    public IconDefaultAdapter(Context context, int resource, List<T> list) {
        super(context, resource, list);
        this.resource = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        this.iconOpts = new HashMap<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.resource, null,false);
            viewHolder = new ViewHolder();
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.list_item_title);
            viewHolder.text_subTitle = (TextView) convertView.findViewById(R.id.list_item_text);
            viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        IItemShow common = getItem(position);
        viewHolder.text_title.setText(common.getShowName());
        // Visibility is set in both branches because a recycled row may still carry the other
        // mode's state.
        if(this.oneLine){
            viewHolder.text_subTitle.setVisibility(View.GONE);
        } else {
            viewHolder.text_subTitle.setVisibility(View.VISIBLE);
            viewHolder.text_subTitle.setText(common.getContent());
        }
        this.imageLoader.displayImage(common.getIcon(), viewHolder.img_icon,
                getIconOpt(common.getDefaultIcon(),0));
        return convertView;
    }

    /**
     * Passes the key as both default image ids, and roundRadix is always 0 from getView.
     */
    private DisplayImageOptions getIconOpt(int key, int roundRadix) {
        DisplayImageOptions opt = this.iconOpts.get(key);
        if (opt == null) {
            opt = ImageLoadUtils.getDisplayImageOpt(key, key, roundRadix, true);
            this.iconOpts.put(key, opt);
        }
        return opt;
    }

    public boolean isOneLine() {
        return oneLine;
    }

    public void setOneLine(boolean oneLine) {
        this.oneLine = oneLine;
    }
}
