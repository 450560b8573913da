/*
 * Renders one reply in a thread as a composite view: it inflates a layout, finds its children and
 * fills them from a Social in setData. setData also hides the text, photo and voice sections when
 * they are empty. Clicks on the comment and delete controls go to listeners set by the owner, with
 * this item view as the source, so one listener can serve many items. Clicks on the icon or name
 * open a user detail activity for the current item. Voice entries are shown through a
 * VoiceShowAdapter that shares the VoicePlayManager given in a constructor or later through
 * setVoicePlayManager, and destroy releases that adapter.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.social.UserSocialDetailActivity;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.adapterView.IDestroy;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.PictureWatchManager;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TiebaSubItemView extends LinearLayout implements View.OnClickListener, IDestroy {

    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_commentCount;
    private TextView tv_floor;
    private TiebaPicShowView pv_photos;

    private ImageView iv_icon;
    private EmojiconTextView etv_content;
    private View v_dividing;
    private InScrollListView lv_voices;
    private VoiceShowAdapter voiceShowAdapter;
    private VoicePlayManager voicePlayManager;
    private View v_delete;


    private DateUtils dateUtils;
    private View v_comment;
    private OnClickListener onCommentClickListener;
    private Social item;
    private OnClickListener onDeleteListener;



    public TiebaSubItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TiebaSubItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }



    public TiebaSubItemView(Context context) {
        super(context);
        init(null);
    }



    /**
     * The manager is assigned before init so that the adapter created there gets it; the other
     * constructors leave it null until setVoicePlayManager is called.
     */
    public TiebaSubItemView(Context context, VoicePlayManager manager)
    {
        super(context);
        voicePlayManager = manager;
        init(null);
    }

    private void init(AttributeSet attrs)
    {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout comes from getContentViewResource(), which runs during construction. An
        // override in a subclass therefore runs before that subclass's own fields are set, and its layout must
        // contain every id looked up below.
        li.inflate(getContentViewResource(), this, true);
        iv_icon = (ImageView) findViewById(R.id.list_item_icon);
        tv_name = (TextView) findViewById(R.id.list_item_name);
        tv_date = (TextView) findViewById(R.id.list_item_date);
        etv_content = (EmojiconTextView) findViewById(R.id.list_item_content);
        pv_photos = (TiebaPicShowView) findViewById(R.id.list_item_pictures);
        v_comment = findViewById(R.id.list_item_comment);

        tv_commentCount = (TextView) findViewById(R.id.list_item_comment_count);
        v_dividing = findViewById(R.id.list_item_dividing);
        tv_floor = (TextView) findViewById(R.id.list_item_floor);
        lv_voices = (InScrollListView) findViewById(R.id.list_item_voices);
        v_delete = findViewById(R.id.list_item_delete);

        // The adapter starts with an empty list that setData fills later, and it receives
        // voicePlayManager as it stands at this point.
        voiceShowAdapter = new VoiceShowAdapter(getContext(), new ArrayList<SocialAttachment>(), voicePlayManager);
        lv_voices.setAdapter(voiceShowAdapter);

        v_comment.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        v_delete.setOnClickListener(this);
        // The delete control starts hidden; setData shows it only when the item's rights allow
        // deletion.
        v_delete.setVisibility(GONE);


        // Code-built instances pass null attrs, so both comment flags fall back to true and both
        // icon sizes fall back to -1.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.tiebaItem);
        boolean showComment = ta.getBoolean(R.styleable.tiebaItem_showComment, true);
        boolean showCommentCount = ta.getBoolean(R.styleable.tiebaItem_showCommentCount, true);
        setShowComment(showComment);
        setShowCommentCount(showCommentCount);
        // Only a positive size overrides the layout's icon size, so the -1 default and an explicit
        // 0 both keep the size from the layout.
        int iconheight = ta.getDimensionPixelOffset(R.styleable.tiebaItem_iconHeight, -1);
        int iconwidth = ta.getDimensionPixelOffset(R.styleable.tiebaItem_iconWidth, -1);
        // The array is recycled only after every value has been read, because it must not be used
        // once recycled.
        ta.recycle();
        if(iconwidth > 0)
        {
            iv_icon.getLayoutParams().width = iconwidth;
        }
        if(iconheight > 0)
        {
            iv_icon.getLayoutParams().height = iconheight;
        }

        dateUtils = new DateUtils(getContext());
    }

    /**
     * Updating the adapter as well as the field lets a manager set after construction reach voice
     * playback.
     */
    public void setVoicePlayManager(VoicePlayManager manager)
    {
        voicePlayManager = manager;
        voiceShowAdapter.setPlayManager(voicePlayManager);
    }

    public void setShowComment(boolean value)
    {
        v_comment.setVisibility(value ? VISIBLE : GONE);
    }

    public void setShowCommentCount(boolean value)
    {
        tv_commentCount.setVisibility(value ? VISIBLE : GONE);
    }

    /**
     * The divider is the only child checked for null here, so a layout from getContentViewResource
     * may leave out its id.
     */
    public void setShowDividing(boolean value)
    {
        if(v_dividing != null)
        {
            v_dividing.setVisibility(value ? VISIBLE : GONE);
        }
    }

    public void setPictureWatchManager(PictureWatchManager manager)
    {
        pv_photos.setPictureWatchManager(manager);
    }

    /**
     * A null item clears the stored reference but leaves the previous content on screen.
     */
    public void setData(Social item)
    {
        this.item = item;
        if(item != null)
        {
            tv_name.setText(item.getUserName());
            tv_date.setText(dateUtils.getShowTime(item.getCreateTimeDate()));
            etv_content.setEmojiText(item.getContents());
            etv_content.setVisibility(TextUtils.isEmpty(item.getContents()) ? GONE : VISIBLE);
            // The floor label is a formatted string resource filled with the item's sort value.
            tv_floor.setText(getContext().getString(R.string.social_floor, item.getSort()));


            ImageLoader.getInstance().displayImage(item.getUserHead(), iv_icon, ImageLoadUtils.getUserOpt());
            tv_commentCount.setText(String.valueOf(item.getSubCount()));

            // A null list and an empty list both hide the photo strip.
            if (item.getPhotos() != null && !item.getPhotos().isEmpty())
            {
                pv_photos.setItems(item.getPhotos());
                pv_photos.setVisibility(VISIBLE);
            }
            else
            {
                pv_photos.setVisibility(GONE);
            }

            if (item.getVoiceList() != null && item.getVoiceList().size() > 0) {
                lv_voices.setVisibility(VISIBLE);
                voiceShowAdapter.setItems(item.getVoiceList());
            } else {
                lv_voices.setVisibility(GONE);
            }

            // getRight() is dereferenced without a check, so every Social passed in must carry a
            // rights object.
            v_delete.setVisibility(item.getRight().isCanDelete() ? VISIBLE : GONE);
        }
    }

    public void setOnCommentClickListener(OnClickListener onClickListener)
    {
        onCommentClickListener = onClickListener;
    }


    @Override
    public void onClick(View view) {
        // Children are told apart by identity, and the listeners get this item view instead of the
        // child that was clicked.
        if(view.equals(v_comment))
        {
            if(onCommentClickListener != null)
            {
                onCommentClickListener.onClick(this);
            }
        }
        else if(view.equals(tv_name) || view.equals(iv_icon))
        {
            // The extras come from the last item passed to setData.
            Intent intent = new Intent(getContext(), UserSocialDetailActivity.class);
            intent.putExtra("userId", item.getUserId());
            intent.putExtra("socialId", item.getSocialId());
            getContext().startActivity(intent);
        }
        else if(view.equals(v_delete))
        {
            if(onDeleteListener != null)
            {
                onDeleteListener.onClick(this);
            }
        }
    }

    /**
     * Subclasses override this to supply another layout. It is read once, inside init.
     */
    protected int getContentViewResource()
    {
        return R.layout.view_tieba_sub;
    }

    @Override
    public void destroy() {
        voiceShowAdapter.destroy();
    }

    public void setOnDeleteListener(OnClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
