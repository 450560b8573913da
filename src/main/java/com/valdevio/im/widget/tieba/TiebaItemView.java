/*
 * Shows one post: author avatar and name, time, emoji text, pictures, voice clips and a nested
 * list of follow-up entries, along with comment and delete buttons. init inflates the layout named
 * by getContentViewResource and applies the XML attributes, and setData then fills every part from
 * a Social. One VoicePlayManager is shared by the main voice list and every follow-up row, and
 * setData rebuilds its play list from the post and all follow-ups. Comment and delete clicks go to
 * host listeners, avatar and name clicks open the user's detail screen, and follow-up deletion
 * runs here through SocialManager after a confirm.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.social.UserSocialDetailActivity;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.PromptUtils;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.PictureWatchManager;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class TiebaItemView extends LinearLayout implements View.OnClickListener{
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_date;
    private EmojiconTextView etv_content;
    private TiebaPicShowView pv_photos;
    private View v_comment;
    private View v_delete;
    private TextView tv_commentCount;
    private View v_dividing;
    private InScrollListView lv_voices;

    /**
     * Follow-up entries of the post; each setData gives it a new ContinueAdapter.
     */
    private InScrollListView lv_continus;

    private PromptUtils promptUtils;

    private Social mainItem;
    private DateUtils dateUtils;

    private VoiceShowAdapter voiceShowAdapter;

    /**
     * Shared by the main voice adapter and by every follow-up row's adapter; created in init
     * unless a constructor already supplied one.
     */
    private VoicePlayManager voicePlayManager;

    public TiebaItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }

    public TiebaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public TiebaItemView(Context context) {
        super(context);
        this.init(null);
    }

    /**
     * Sets the manager before init runs, so init skips creating its own and the main voice adapter
     * is built with this one.
     */
    public TiebaItemView(Context context, VoicePlayManager voicePlayManager) {
        super(context);
        this.voicePlayManager = voicePlayManager;
        this.init(null);
    }

    /**
     * Only the main voice adapter is switched; follow-up rows keep the manager they were built
     * with until their views are inflated again.
     */
    public void setVoicePlayManager(VoicePlayManager manager){
        voicePlayManager = manager;
        //设置所有VoicePlayView的播放管理器
        voiceShowAdapter.setPlayManager(voicePlayManager);
    }

    /**
     * A subclass may return another layout, but init calls methods on most of the views it looks
     * up; only the divider is allowed to be missing, since setShowDividing checks it for null.
     */
    protected int getContentViewResource(){
        return R.layout.view_tieba_top;
    }

    private void init(AttributeSet attributeSet) {
        promptUtils = new PromptUtils(getContext());
        // The VoicePlayManager constructor sets the manager before this point; the other
        // constructors leave it null, so a new one is made here.
        if (voicePlayManager == null){
            voicePlayManager = new VoicePlayManager(true);
        }
        LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(getContentViewResource(), this, true);
        v_delete = findViewById(R.id.list_item_delete);
        v_delete.setOnClickListener(this);
        v_delete.setVisibility(GONE);
        lv_continus = (InScrollListView)findViewById(R.id.list_item_continue);

        iv_icon = (ImageView)findViewById(R.id.list_item_icon);
        tv_name = (TextView)findViewById(R.id.list_item_name);
        tv_date = (TextView)findViewById(R.id.list_item_date);
        etv_content = (EmojiconTextView)findViewById(R.id.list_item_content);
        pv_photos = (TiebaPicShowView)findViewById(R.id.list_item_pictures);

        v_comment = findViewById(R.id.list_item_comment);
        tv_commentCount = (TextView)findViewById(R.id.list_item_comment_count);

        v_dividing = findViewById(R.id.list_item_dividing);

        lv_voices = (InScrollListView)findViewById(R.id.list_item_voices);
        voiceShowAdapter = new VoiceShowAdapter(getContext(),new ArrayList<SocialAttachment>(),voicePlayManager);
        lv_voices.setAdapter(voiceShowAdapter);

        v_comment.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        tv_name.setOnClickListener(this);

        // With a null attribute set the defaults apply: both comment views are shown and the icon
        // keeps its layout size.
        TypedArray a = getContext().obtainStyledAttributes(attributeSet,R.styleable.tiebaItem);
        boolean show = a.getBoolean(R.styleable.tiebaItem_showComment,true);
        boolean showCount = a.getBoolean(R.styleable.tiebaItem_showCommentCount,true);
        setShowComment(show);
        setShowCommentCount(showCount);
        int iconheight = a.getDimensionPixelOffset(R.styleable.tiebaItem_iconHeight,-1);
        int iconwidth = a.getDimensionPixelOffset(R.styleable.tiebaItem_iconWidth,-1);
        a.recycle();
        // Sizes are applied only when above zero, so the -1 default leaves the layout values
        // untouched.
        if (iconwidth > 0){
            iv_icon.getLayoutParams().width = iconwidth;
        }
        if (iconheight > 0){
            iv_icon.getLayoutParams().height = iconheight;
        }

        dateUtils = new DateUtils(getContext());
    }

    public void setShowComment(boolean value){
        v_comment.setVisibility(value ? VISIBLE : GONE);
    }

    public void setShowCommentCount(boolean value){
        tv_commentCount.setVisibility(value ? VISIBLE : GONE);
    }

    public void setShowDividing(boolean value){
        if (v_dividing != null){
            v_dividing.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With null, only mainItem changes and the views keep their old content. Otherwise the play
     * list is emptied first so a reused view does not queue the previous post's voices; the main
     * post's clips are added, then each follow-up's clips in list order.
     */
    public void setData(Social tieba){
        mainItem = tieba;
        if (tieba != null){
            tv_name.setText(tieba.getUserName());
            tv_date.setText(dateUtils.getShowTime(tieba.getCreateTimeDate()));
            //数据设置前清空播放管理器中的数据
            voicePlayManager.clearPlayList();
            voicePlayManager.addPlayList(tieba.getVoiceList());
            etv_content.setEmojiText(tieba.getContents());
            // Text is hidden when the post has none.
            etv_content.setVisibility(TextUtils.isEmpty(tieba.getContents()) ? GONE : VISIBLE);
            ImageLoader.getInstance().displayImage(tieba.getUserHead(), iv_icon, ImageLoadUtils.getUserOpt());
            tv_commentCount.setText(String.valueOf(tieba.getSubCount()));

            // Pictures are shown only for a non-null, non-empty list.
            if (tieba.getPhotos() != null && !tieba.getPhotos().isEmpty()){
                pv_photos.setVisibility(VISIBLE);
                pv_photos .setItems(tieba.getPhotos());
            }
            else {
                pv_photos.setVisibility(GONE);
            }

            if (tieba.getContinueList() != null && tieba.getContinueList().size() > 0){
                lv_continus.setVisibility(VISIBLE);
                // A new adapter on each call, so the rows always belong to this post.
                lv_continus.setAdapter(new ContinueAdapter(getContext(),tieba.getContinueList()));
                //播放器添加追加的语音
                for (Social continueItem : tieba.getContinueList()){
                    voicePlayManager.addPlayList(continueItem.getVoiceList());
                }
            }
            else {
                lv_continus.setVisibility(GONE);
            }

            if (tieba.getVoiceList() != null && tieba.getVoiceList().size() > 0){
                lv_voices.setVisibility(VISIBLE);
                voiceShowAdapter.setItems(tieba.getVoiceList());
            }
            else {
                lv_voices.setVisibility(GONE);
            }

            //设定删除按钮的状态
            v_delete.setVisibility(tieba.getRight().isCanDelete() ? VISIBLE : GONE);
        }
    }

    private View.OnClickListener onCommentClickListener;
    public void setOnCommentClickListener(View.OnClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    @Override
    public void onClick(View v) {
        // A comment click passes this whole item view, not the button, to the listener; a name or
        // avatar click opens UserSocialDetailActivity with the post's userId and socialId extras.
        // The delete check is a separate if, but a click matches only one view.
        if (v.equals(v_comment)){
            if (onCommentClickListener != null){
                onCommentClickListener.onClick(this);
            }
        }
        else if (v.equals(tv_name) || v.equals(iv_icon)){
            Intent intent = new Intent(getContext(), UserSocialDetailActivity.class);
            intent.putExtra("userId", mainItem.getUserId());
            intent.putExtra("socialId", mainItem.getSocialId());
            getContext().startActivity(intent);
        }
        if (v.equals(v_delete) && onActionListener != null){
            onActionListener.onDelete();
        }
    }

    private OnActionListener onActionListener;

    public PictureWatchManager getPictureWatchManager(){
        return pv_photos.getPictureWatchManager();
    }

    public void setPictureWatchManager(PictureWatchManager watchManager){
        pv_photos.setPictureWatchManager(watchManager);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener{
        public void onDelete();
    }

    /**
     * Lists follow-up posts. Each row has its own VoiceShowAdapter on the shared manager and a
     * delete button whose tag holds the row position.
     */
    private class ContinueAdapter extends ArrayAdapter<Social> implements View.OnClickListener{
        private int resource;

        public ContinueAdapter(Context context, List<Social> objects) {
            this(context, R.layout.list_item_tieba_continue, objects);
        }

        public ContinueAdapter(Context context,int resource, List<Social> objects) {
            super(context, resource, objects);
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), resource,null);
                holder.tv_content = (EmojiconTextView)convertView.findViewById(R.id.list_item_content);
                holder.pv_pictures = (TiebaPicShowView)convertView.findViewById(R.id.list_item_pictures);
                holder.lv_voices = (InScrollListView)convertView.findViewById(R.id.list_item_voices);
                // Takes the voicePlayManager value at the time the row is first inflated.
                holder.adapter = new VoiceShowAdapter(getContext(), new SocialAttachmentList(),voicePlayManager);
                holder.lv_voices.setAdapter(holder.adapter);
                holder.tv_time = (TextView)convertView.findViewById(R.id.list_item_continue_date);
                holder.v_delete = convertView.findViewById(R.id.list_item_delete);
                holder.v_delete.setOnClickListener(this);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            final Social continueItem = getItem(position);
            holder.tv_content.setEmojiText(continueItem.getContents());
            holder.pv_pictures.setItems(continueItem.getPhotos());
            holder.adapter.setItems(continueItem.getVoiceList());
            // The tag is set again on every bind because a recycled row can move to another
            // position; onClick reads it back.
            holder.v_delete.setTag(position);
            // Follow-up rows use the main post's delete right, not their own.
            holder.v_delete.setVisibility(mainItem.getRight().isCanDelete() ? VISIBLE : GONE);
            holder.tv_time.setText(getContext().getString(R.string.tieba_addmore_time,dateUtils.getShowTime(continueItem.getCreateTimeDate())));
            return convertView;
        }

        private final class ViewHolder{
            EmojiconTextView tv_content;
            TiebaPicShowView pv_pictures;
            InScrollListView lv_voices;
            VoiceShowAdapter adapter;
            TextView tv_time;
            View v_delete;
        }

        @Override
        public void onClick(View v) {
            //删除
            int index = (Integer)v.getTag();
            final Social deleteitem = getItem(index);
            if (deleteitem != null){
                promptUtils.showConfirm(getContext().getString(R.string.tips_social_continue_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        promptUtils.showProgress(true);
                        SocialManager.getInstance(getContext()).deleteObservable(deleteitem.getKeyId()).subscribe(new Action1<ResultEx>() {
                            @Override
                            public void call(ResultEx resultEx) {
                                promptUtils.showProgress(false);
                                if (promptUtils.checkResult(resultEx)){
                                    remove(deleteitem);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });


            }
        }
    }

    public void destroy(){
        // Releases the main voice adapter and stops any playback on the shared manager.
        voiceShowAdapter.destroy();
        if (voicePlayManager != null){
            voicePlayManager.stopPlay();
        }
    }
}
