/*
 * Lists Social posts. Each row shows the poster's avatar and name, the update time, a comment
 * count, emoji text, a picture grid and at most one voice clip. Rows are inflated once and reused
 * through a ViewHolder, and getView binds every field again and stores the row position in the
 * avatar and name tags. Tapping either view reads that position back in onClick and opens the
 * user's social detail screen for that post. addItems appends items and clear removes them, and
 * each is followed by a refresh.
 */
package com.valdevio.im.adapter.tieba;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.social.UserSocialDetailActivity;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.attachment.PictureGridShowView;
import com.valdevio.im.widget.tieba.TiebaVoicePlayView;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴吧列表适配器
 */
public class TiebaItemAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private List<Social> items;
    private ImageLoader imageLoader;
    private DisplayImageOptions userOpt;
    private Context mContext;

    private DateUtils dateUtils;
    private int newMsgCommonCountTextColor;
    private int defaultCommonCountTextColor;

    private int newMsgCommonIcon;
    private int defaultCommonIcon;

    /**
     * Keeps the caller's list if one is given, otherwise an empty one. Colors and icon ids are
     * resolved once here instead of on every bind.
     */
    public TiebaItemAdapter(Context context, List<Social> items) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        if(items!=null){
            this.items = items;
        }else{
            this.items = new ArrayList<Social>();
        }
        imageLoader = ImageLoader.getInstance();
        userOpt = ImageLoadUtils.getUserOpt();
        dateUtils = new DateUtils(context);

        newMsgCommonCountTextColor = context.getResources().getColor(R.color.orange);
        defaultCommonCountTextColor = context.getResources().getColor(R.color.text_gray);

        newMsgCommonIcon = R.drawable.icon_common_orange;
        defaultCommonIcon = R.drawable.icon_comment_gray;
    }

    /**
     * Null or empty input is ignored, so no refresh happens.
     */
    public void addItems(List<Social> items){
        if(items!=null && !items.isEmpty()){
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Social getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;

        if(view == null){
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_tieba, null);
            vh.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            vh.tv_name = (TextView) view.findViewById(R.id.list_item_name);
            vh.tv_date = (TextView) view.findViewById(R.id.list_item_date);
            vh.tv_comment_count = (TextView) view.findViewById(R.id.list_item_comment_count);
            vh.iv_comment = (ImageView) view.findViewById(R.id.list_item_comment);
            vh.tv_content =(EmojiconTextView) view.findViewById(R.id.list_item_content);
            vh.pv_pictures = (PictureGridShowView) view.findViewById(R.id.list_item_pictures);
            // The count of 4 is set once when the row is inflated and stays with the recycled row.
            vh.pv_pictures.setMaxCount(4);
            vh.vv_voice = (TiebaVoicePlayView) view.findViewById(R.id.list_item_voice);

            // The avatar and the name share this adapter as their click listener and differ only
            // in the position tag set on each bind.
            vh.iv_icon.setOnClickListener(this);
            vh.tv_name.setOnClickListener(this);
            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }

        Social item = getItem(i);
        vh.tv_name.setText(item.getUserName());
        vh.tv_comment_count.setText(String.valueOf(item.getSubCount()));
        // Any new message switches the count color and icon to the highlight pair. Both branches
        // set them, so a recycled row never keeps an old highlight.
        if(item.getNewMsgCount()>0){
            vh.tv_comment_count.setTextColor(newMsgCommonCountTextColor);
            vh.iv_comment.setImageResource(newMsgCommonIcon);
        }else {
            vh.tv_comment_count.setTextColor(defaultCommonCountTextColor);
            vh.iv_comment.setImageResource(defaultCommonIcon);
        }

        vh.tv_date.setText(dateUtils.getShowTime(item.getUpdateTimeDate()));

        imageLoader.displayImage(item.getUserHead(), vh.iv_icon, userOpt);

        vh.tv_content.setEmojiText(item.getContents());
        // The text is set first, and the view is then hidden when the contents are empty or null.
        vh.tv_content.setVisibility(TextUtils.isEmpty(item.getContents())?View.GONE: View.VISIBLE);

        // Presence is checked with getPhotos, but the grid is filled from getShowList.
        if(item.getPhotos()==null || item.getPhotos().isEmpty()){
            vh.pv_pictures.setVisibility(View.GONE);
        }else{
            vh.pv_pictures.setVisibility(View.VISIBLE);
            vh.pv_pictures.setList(item.getShowList());
        }

        if(item.getVoiceList()==null || item.getVoiceList().isEmpty()){
            vh.vv_voice.setVisibility(View.GONE);
        }else {
            vh.vv_voice.setVisibility(View.VISIBLE);
            // Only the first voice entry is shown, even if the list holds more.
            vh.vv_voice.setData(item.getVoiceList().get(0));
        }

        // Set on every bind so that a recycled view reports its current position.
        vh.tv_name.setTag(i);
        vh.iv_icon.setTag(i);
        return view;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer)v.getTag();
        Social item = this.getItem(index);
        // Opens the detail screen with the post's user and social ids as extras named userId and
        // socialId.
        if(item!=null){
            Intent intent = new Intent(mContext, UserSocialDetailActivity.class);
            intent.putExtra("userId", item.getUserId());
            intent.putExtra("socialId", item.getSocialId());
            mContext.startActivity(intent);
        }
    }

    private static class ViewHolder{
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_date;
        TextView tv_comment_count;
        ImageView iv_comment;
        EmojiconTextView tv_content;
        PictureGridShowView pv_pictures;
        TiebaVoicePlayView vv_voice;
    }
}
