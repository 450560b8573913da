/*
 * Shows a list of ISelect items, each as its display name, an optional icon loaded through
 * Universal Image Loader, and a mark on the row whose item equals the stored selection. Rows are
 * reused through a ViewHolder kept in the view's tag. setSelectItem stores the selection and calls
 * notifyDataSetChanged, so every visible row redraws its mark. setShowIcon and setShowMark only
 * change flags read at the next getView, so the caller must refresh the list itself or set them
 * before it is first drawn.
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

import java.util.List;

/**
 * 带选择二级适配器
 *
 */
public class SubSelectAdapter<T extends ISelect> extends ArrayAdapter<T> {

    private Context context;
    private int resource;
    private LayoutInflater inflater;
    private boolean showIcon = true;
    private boolean showMark = true;
    /**
     * Item whose row shows the mark; while it is null no row is marked, since equals(null) is
     * false under the Object contract.
     */
    private ISelect selectItem;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions iconOpt = ImageLoadUtils.getEmptyOpt();


    public SubSelectAdapter(Context context,   int resource, List<T> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SubSelectAdapter(Context context, List<T> objects) {
        this(context, R.layout.list_item_select_item, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null, false);
            holder.tv_text = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.v_selectMark = convertView.findViewById(R.id.list_item_select_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ISelect item = this.getItem(position);
        holder.tv_text.setText(item.getShowName());

        // With icons off the view is GONE, so the text takes the icon's space; with icons on it is
        // made VISIBLE again because a recycled row may have been hidden.
        if (showIcon) {
            holder.iv_icon.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getIcon(), holder.iv_icon, iconOpt);
        } else {
            holder.iv_icon.setVisibility(View.GONE);
        }

        if(showMark) {
            // Matching uses the item's equals, so an equal but distinct object passed to
            // setSelectItem still marks this row.
            if (item.equals(selectItem)) {
                holder.v_selectMark.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so the text does not shift
                // when the selection moves.
                holder.v_selectMark.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.v_selectMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public boolean isShowMark() {
        return showMark;
    }

    public void setShowMark(boolean showMark) {
        this.showMark = showMark;
    }

    public ISelect getSelectItem() {
        return selectItem;
    }

    /**
     * Redraws all rows right away so the old mark disappears and the new one appears.
     */
    public void setSelectItem(ISelect selectItem) {
        this.selectItem = selectItem;
        this.notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView tv_text;
        ImageView iv_icon;
        View v_selectMark;
    }
}
