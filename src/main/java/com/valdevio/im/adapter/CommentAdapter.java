/*
 * Lists Comment records, showing each author's avatar, name, emoji-rendered content and a time
 * label. The adapter itself is the click listener for every avatar: getView stores the commenter's
 * user id in the avatar's tag, and onClick reads it back to open that account's card. The image
 * options and DateUtils instance are fetched once in init and shared by all rows.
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
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment> implements View.OnClickListener {
    private int resource;
    protected LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ImAccountManager manager;
    private DateUtils dateUtils;
    private DisplayImageOptions iconOpt;

    public CommentAdapter(Context context, List<Comment> objects) {
        this(context, R.layout.list_item_orgactivity_comment, objects);
    }

    public CommentAdapter(Context context, int resource, List<Comment> objects) {
        super(context, resource, objects);
        this.resource = resource;

        init();
    }

    private void init() {
        manager = ImAccountManager.getInstance();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        dateUtils = DateUtils.getInstance(getContext());
        // One avatar option set is shared by every row, so it is fetched once here rather than per
        // bind.
        iconOpt = ImageLoadUtils.getUserOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated; a recycled one reuses the holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.tv_text = (EmojiconTextView) convertView.findViewById(R.id.list_item_text);
            holder.tv_title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.tv_date = (TextView) convertView.findViewById(R.id.list_item_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Comment item = getItem(position);
        holder.tv_text.setEmojiText(item.getContent());
        imageLoader.displayImage(item.getUserSmallIcon(), holder.iv_icon, iconOpt);
        holder.tv_title.setText(item.getUserName());
        // DateUtils turns the record time into the label shown in the row.
        holder.tv_date.setText(dateUtils.getTimeName(item.getRecordTime()));
        // The tag is reset on every bind, because a recycled avatar would otherwise still hold the
        // previous commenter's id.
        holder.iv_icon.setTag(item.getUserId());
        holder.iv_icon.setOnClickListener(this);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_icon;
        TextView tv_title;
        EmojiconTextView tv_text;
        TextView tv_date;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on getView having stored a String user id in the tag of every view that
        // gets this listener.
        LinkUtils.openAccountCard(getContext(), (String) v.getTag());
    }
}
