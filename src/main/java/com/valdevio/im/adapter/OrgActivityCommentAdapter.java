/*
 * Lists comments on an activity. getView binds the content and time itself and requests the
 * commenter's account from the shared account loader. onAccountListener then fills in the name and
 * avatar and tags the avatar with the account key id, which the avatar click uses to open that
 * account's card. Rows whose comment user id equals currentUser show a delete button tagged with
 * the row position, and its click passes the matching Comment to the OnDeleteListener.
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
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 活动评论
 */
public class OrgActivityCommentAdapter extends ArrayAdapter<Comment> {
    private DataLoaderManger accountManager;
    private ImageLoader imageLoader;
    private Context mContext;
    /**
     * Set through setCurrentUser before rows are drawn. While it is null, no row shows the delete
     * button, because equals(null) returns false.
     */
    private String currentUser;
    protected LayoutInflater inflater;
    private DisplayImageOptions userIconOpt;
    private OnDeleteListener onDeleteListener;
    /**
     * A null or empty key id, meaning the avatar has not yet been bound to an account, makes the
     * click do nothing.
     */
    private View.OnClickListener onHeadClickListenet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userKeyId=(String)v.getTag();
            if (userKeyId!=null&&!userKeyId.isEmpty()){
                LinkUtils.openAccountCard(getContext(),userKeyId);
            }
        }
    };
    private View.OnClickListener onDelect=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This tag is set only while the button is visible, that is, for the current user's
            // comments.
            int position=(Integer)v.getTag();
            if (onDeleteListener!=null){
                Comment item=getItem(position);
                onDeleteListener.onDelete(item);
            }
        }
    };
    private OnLoadListener onAccountListener = new OnLoadListener() {
        private void setupHolder(View view, Object item){
            ImAccount entity=(ImAccount)item;
            // Skips binding when the loader supplies no account or no view.
            if (entity!=null&&view!=null){
                ViewHolder holder=(ViewHolder) view.getTag();
                holder.tv_sender.setText(entity.getName());
                // onHeadClickListenet reads this tag to open the account card.
                holder.iv_icon.setTag(entity.getKeyId());
                imageLoader.displayImage(entity.getIcon(), holder.iv_icon, userIconOpt);
            }
        }
        @Override
        public void onStart(View view, Object item) {
            setupHolder(view, item);
        }

        @Override
        public void onLoaded(View view, Object item) {
            setupHolder(view, item);
        }

        @Override
        public void onError(View view, Object item) {
            setupHolder(view, item);
        }
    };

    public OrgActivityCommentAdapter(Context context, CommentList pList){
        super(context, R.layout.list_item_org_activity_comment, pList);
        this.mContext=context;
        accountManager= ImAccountManager.getInstance().getDataLoaderManger();
        imageLoader = ImageLoader.getInstance();
        userIconOpt = ImageLoadUtils.getUserOpt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_org_activity_comment, null);
            holder=new ViewHolder();
            holder.iv_icon=(ImageView)convertView.findViewById(R.id.face);
            // Click listeners are attached once per inflated row; the comment or account they act
            // on comes from tags that are updated on each bind.
            holder.iv_icon.setOnClickListener(onHeadClickListenet);
            holder.tv_sender=(TextView)convertView.findViewById(R.id.sender);
            holder.tv_sendtime=(TextView)convertView.findViewById(R.id.sendtime);
            holder.tv_messagetext=(EmojiconTextView)convertView.findViewById(R.id.messagetext);
            holder.v_delete=convertView.findViewById(R.id.list_item_btn_delete);
            holder.v_delete.setOnClickListener(onDelect);
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }


        Comment item=getItem(position);

        // The row view is passed so the load callback can reach the holder through its tag.
        accountManager.loadData(convertView,item.getUserId(), onAccountListener);
        holder.tv_messagetext.setEmojiText(item.getContent());
        holder.tv_sendtime.setText(DateUtils.getDateString(item.getRecordTime()));
        if (item.getUserId().equals(currentUser)){
            holder.v_delete.setVisibility(View.VISIBLE);
            holder.v_delete.setTag(position);
        }
        else{
            // Hidden for other users' comments, so a recycled row never keeps a delete button from
            // an earlier bind.
            holder.v_delete.setVisibility(View.GONE);
        }

        return convertView;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnDeleteListener{
        void onDelete(Comment item);
    }

    private static class ViewHolder{
        ImageView iv_icon;
        TextView tv_sender;
        EmojiconTextView tv_messagetext;
        TextView tv_sendtime;
        View v_delete;
    }
}
