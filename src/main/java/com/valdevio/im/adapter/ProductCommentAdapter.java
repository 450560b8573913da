/*
 * Binds Comment objects to rows inflated from a layout resource, showing the commenter's small
 * icon, name, record time, text and a grid of photos. Rows are recycled through a ViewHolder kept
 * in the row's tag, so every bind sets each shown field again. The icon is loaded through the
 * shared ImageLoader with the user icon options from ImageLoadUtils.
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
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.AttachmentGridShowView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductCommentAdapter extends ArrayAdapter<Comment> {
    private int resource;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions iconOpt;

    /**
     * Caches the child views found when a row is inflated, so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_date;
        TextView tv_content;
        InScrollListView lv_subComment;
        View v_spread;
        AttachmentGridShowView gv_pictures;
    }

    public ProductCommentAdapter(Context context, List<Comment> objects) {
        // Uses the default comment row layout; the other constructor takes any layout that has the
        // same child ids.
        this(context, R.layout.list_item_product_comment, objects);
    }

    public ProductCommentAdapter(Context context, int resource, List<Comment> objects) {
        super(context, resource, objects);
        this.resource = resource;
        // The inflater is taken from the given context and later builds every new row from the
        // stored resource id.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        iconOpt = ImageLoadUtils.getUserOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null, false);

            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
            holder.tv_content = (TextView) convertView.findViewById(R.id.list_item_content);
            holder.lv_subComment = (InScrollListView) convertView.findViewById(R.id.list_item_commentlist);
            holder.v_spread = convertView.findViewById(R.id.list_item_spread);
            holder.gv_pictures = (AttachmentGridShowView)convertView.findViewById(R.id.list_item_pictures);
            // The column count is set only when the row is built and stays in place on recycled
            // rows.
            holder.gv_pictures.setNumColumns(5);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        Comment item = getItem(position);

        // Loading on every bind repoints a recycled icon view at this comment's user icon.
        imageLoader.displayImage(item.getUserSmallIcon(), holder.iv_icon, iconOpt);

        holder.tv_title.setText(item.getUserName());
        holder.tv_date.setText(item.getRecordTime());
        holder.tv_content.setText(item.getContent());

        // Both branches set visibility because a recycled row may still show the grid from an
        // earlier comment that had photos; a null photo list and an empty one both hide the grid.
        if(item.getPhotos() != null && !item.getPhotos().isEmpty()){
            holder.gv_pictures.setVisibility(View.VISIBLE);
            holder.gv_pictures.setList(item.getPhotos());
        }else{
            holder.gv_pictures.setVisibility(View.GONE);
        }

        return convertView;
    }
}
