/*
 * Feeds a ListView of social posts headed by one profile row: position 0 shows the header
 * account's name, avatar and background, and each later position shows the post at index position
 * minus one in the PostList. Rows are bound through ViewHolder objects that click listeners read
 * back from view tags, so one shared listener serves every recycled row. Likes and comment
 * deletions go to the server in AsyncTasks that remember the post they started on and only redraw
 * a row still bound to it. Post deletion, background change and comment entry are handed to an
 * OnPostActionListener set by the host. The header account is either the signed-in account or, in
 * user mode, one looked up in a cache that can deliver it later through onLoad.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.activity.postMessage.UserPostListActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.PostManager;
import com.valdevio.im.dataFramework.manager.VotesManager;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.Review;
import com.valdevio.im.dataFramework.model.Votes;
import com.valdevio.im.dataFramework.model.list.PostList;
import com.valdevio.im.dataFramework.model.queryResult.VotesResult;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.PromptUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.PictureGridView;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.net.HttpUtil;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

/**
 * Implements onLoadAccountListener so the cache lookup started in the constructor can deliver the
 * header account later; the View.OnClickListener side is the onClick method, which opens the
 * account card for an id tagged on the clicked view.
 */
public class FriendMessageAdapter2 extends BaseAdapter implements View.OnClickListener, onLoadAccountListener {
    /**
     * Chooses the header behaviour: MODE_MY shows the signed-in account and lets its background be
     * changed; MODE_USER shows another user, and its avatar and post authors open account cards
     * instead of a post list.
     */
    public static final int MODE_MY = 0;
    public static final int MODE_USER = 1;
    private int mode = MODE_MY;
    /**
     * Row view types: position 0 is always TYPE_TOP and every later position TYPE_ITEM, so
     * getViewTypeCount returns TYPE_COUNT (2) and the ListView keeps a separate recycle pool for
     * each.
     */
    private static final int TYPE_TOP = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_COUNT = 2;

    private Context context;
    private OnPostActionListener onPostActionListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions userIconOpt;
    /**
     * Posts shown below the header; removeItem, addAll and clear change this same list object, so
     * the caller who passed it in sees those changes.
     */
    private PostList list;
    /**
     * Account drawn in the header; in MODE_USER it may be null until onLoad supplies it, and
     * setupTopView then draws nothing from it.
     */
    private ImAccount ownAccount;

    private DisplayImageOptions linkIconOpt;
    private DisplayImageOptions productIconOpt;
    private DateUtils dateUtil;

    /**
     * Callback for accountManager.loadData in setupContentView: the view is the content row, whose
     * tag holds a ViewHolder, and the tag object is the post author's ImAccount. All three stages
     * draw whatever account they are given, and setupHolder skips a null account or view, so the
     * row keeps its previous face and name when no account is available.
     */
    private OnLoadListener onAccountListener = new OnLoadListener() {

        private void setupHolder(View view, Object tag) {
            ImAccount tmp = (ImAccount)tag;
            if(tmp!=null && view!=null) {
                ViewHolder holder = (ViewHolder)view.getTag();
                imageLoader.displayImage(tmp.getHead150(), holder.face, userIconOpt);
                holder.name.setText(tmp.getName());
            }
        }

        @Override
        public void onStart(View view, Object tag) {
            setupHolder(view, tag);
        }

        @Override
        public void onLoaded(View view, Object tag) {
            setupHolder(view, tag);
        }

        @Override
        public void onError(View view, Object tag) {
            setupHolder(view, tag);
        }
    };

    /**
     * Empties the post list and the image loader's memory cache but does not call
     * notifyDataSetChanged, so the caller must refresh the list itself.
     */
    public void clear(){
        list.clear();
        imageLoader.clearMemoryCache();
    }

    /**
     * Removes the post and redraws; every later row moves up by one position.
     */
    public void removeItem(Post post){
        list.remove(post);
        notifyDataSetChanged();
    }

    /**
     * Loader asked for the author account of each bound content row; it reports back through
     * onAccountListener.
     */
    private DataLoaderManger accountManager;
    /**
     * Signed-in account; its key id decides which posts and reviews count as the user's own for
     * the like, delete and reply rules.
     */
    private ImAccount currentAccount;
    private DisplayImageOptions backgroundOpt;
    private PromptUtils promptUtils;

    /**
     * The user argument is used only in MODE_USER, as the key looked up in the account cache; this
     * adapter is passed as the listener so an account not yet available can arrive later through
     * onLoad. The image options are fetched once here and reused for every row.
     */
    public FriendMessageAdapter2(Context context, PostList list, String user, int mode){
        this.context = context;
        this.list = list;
        this.mode = mode;
        this.dateUtil = DateUtils.getInstance(context);

        imageLoader = ImageLoader.getInstance();
        ImApplication applicationContext = (ImApplication) context.getApplicationContext();

        currentAccount = applicationContext.getCurrentAccount();
        accountManager = ImAccountManager.getInstance().getDataLoaderManger();
        applicationContext = (ImApplication) context.getApplicationContext();
        if(mode==MODE_MY) {
            ownAccount = currentAccount;
        }
        else {
            ownAccount = ImAccountManager.getInstance().getAccountFromCache(user, this);
        }
        promptUtils = new PromptUtils(context);

        userIconOpt = ImageLoadUtils.getUserOpt();
        linkIconOpt = ImageLoadUtils.getLinkIconOpt();
        productIconOpt = ImageLoadUtils.getPicIconOpt();
        backgroundOpt = ImageLoadUtils.getBlackgroundOpt();
    }

    /**
     * Shortcut for the signed-in user's own feed: MODE_MY with an empty user id, which the main
     * constructor then ignores.
     */
    public FriendMessageAdapter2(Context context, PostList list){
        this(context, list, "", MODE_MY);
    }

    @Override
    public int getCount() {
        // One extra row for the header: with 3 posts the list has 4 rows, row 0 being the profile
        // header and row 3 the last post.
        return list.size() + 1;
    }

    /**
     * Stores the new background URL on the header account and redraws so setupTopView loads it;
     * ownAccount must be non-null when this is called.
     */
    public void setAccountBackground(String imageUrl) {
        ownAccount.setBackgroundImage(imageUrl);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        // Row 0 yields the header ImAccount and other rows yield a Post, so callers must check the
        // view type before casting; for example row 2 maps to list.get(1).
        if(getItemViewType(i) == TYPE_TOP){
            return ownAccount;
        }else {
            return list.get(i - 1);
        }
    }

    /**
     * Returns the final post of the list, ignoring the header row, or null when there are no
     * posts.
     */
    public Post getLastItem() {
        if(list.size() > 0){
            return list.get(list.size() - 1);
        }else {
            return null;
        }

    }

    public void addAll(PostList list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not stay attached to a post across insertions or
        // removals.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Dispatches by view type; the recycled view passed in comes from the pool for that type,
        // so each setup method only sees its own layout.
        int viewType = getItemViewType(i);
        return viewType == TYPE_TOP ? setupTopView(view, i) : setupContentView(view, i);
    }

    /**
     * Builds or reuses the header row and fills it from ownAccount. Background and avatar are
     * loaded only when their URLs are non-empty, so otherwise a recycled header keeps its previous
     * images. When ownAccount is null, nothing is filled and no click handlers are attached.
     */
    private View setupTopView(View view, final int position) {
        TopViewHolder topViewHolder = null;
        if (view == null) {
            topViewHolder = new TopViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_friend_wallpaper, null);
            ImApplication imApplication = ImApplication.getInstance();
            imApplication.getCurrentAccount();
            topViewHolder.iv_bg = (ImageView)view.findViewById(R.id.person_blackground);
            topViewHolder.iv_icon = (ImageView)view.findViewById(R.id.person_imageview);
            topViewHolder.tv_name = (TextView)view.findViewById(R.id.person_name);
            topViewHolder.v_qucoed = view.findViewById(R.id.barcode);
            // The barcode view in the header layout is always hidden in this list.
            topViewHolder.v_qucoed.setVisibility(View.GONE);
            view.setTag(topViewHolder);
        }else{
            topViewHolder = (TopViewHolder)view.getTag();
        }
        if( ownAccount != null){
            topViewHolder.tv_name.setText(ownAccount.getName());
            if(ownAccount.getBackgroundImage()!= null && !ownAccount.getBackgroundImage().isEmpty()) {
                imageLoader.displayImage(ownAccount.getBackgroundImage(), topViewHolder.iv_bg, backgroundOpt);
            }
            if(ownAccount.getHead360() != null && !ownAccount.getHead360().isEmpty())
            {
                imageLoader.displayImage(ownAccount.getHead360(),topViewHolder.iv_icon,userIconOpt);
            }
            // A fresh listener is attached on every bind; it reads the ownAccount field at click
            // time, so it follows an account replaced later by onLoad.
            topViewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // MODE_USER opens the account card by key id, while MODE_MY opens
                    // UserPostListActivity with the account's voip value as the "user" extra.
                    if(mode==MODE_USER) {
                        LinkUtils.openAccountCard(context, ownAccount.getKeyId());
                    }
                    else {
                        Intent intent = new Intent(context, UserPostListActivity.class);
                        intent.putExtra("user", ownAccount.getVoip());
                        context.startActivity(intent);
                    }
                }
            });
            // Only the signed-in user's own header lets the background be tapped, and the change
            // itself is left to the host through changeBackground.
            if (this.mode == MODE_MY) {
                topViewHolder.iv_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onPostActionListener != null) {
                            onPostActionListener.changeBackground();
                        }
                    }
                });
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TOP : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Views of the profile header, stored as the header view's tag.
     */
    private class TopViewHolder{
        ImageView iv_bg;
        ImageView iv_icon;
        TextView tv_name;
        View v_qucoed;
    }

    /**
     * Views of one post row plus the post and position it is currently bound to; click listeners
     * and the async tasks read item and position from here, so both are refreshed on every bind.
     */
    private class ViewHolder
    {
        ImageView face;
        TextView name;
        LinearLayout positionline;
        TextView positiontext;
        EmojiconTextView message;
        LinearLayout linkline;
        ImageView linkicon;
        TextView linktitle;
        TextView linkFlag;
        PictureGridView pv_picture;
        TextView sendtime;
        ImageView btnsend;
        ImageView btnLike;
        View v_likeLine;
        TextView tv_likeName;

        TextView tv_likeCount;
        InScrollListView lv_review;
        View v_delete;

        Post item;
        int position;
    }

    /**
     * Builds or reuses a post row and rebinds every part from the post at this position. Each
     * visibility and text is set in both branches of its condition because the view may be a
     * recycled row that showed a different post.
     */
    private View setupContentView(View view, int i){
        if(view==null)
        {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_dynamics, null);
            holder.face = (ImageView) view.findViewById(R.id.face);
            holder.name = (TextView) view.findViewById(R.id.sender);
            holder.positionline = (LinearLayout) view.findViewById(R.id.position_layout);
            holder.positiontext = (TextView) view.findViewById(R.id.position_text);
            holder.message = (EmojiconTextView) view.findViewById(R.id.messagetext);
            holder.linkline = (LinearLayout) view.findViewById(R.id.urllayout);
            // Listeners that do not depend on the post are attached only once, when the row is
            // inflated; they find their post through tags set during binding.
            holder.linkline.setOnClickListener(itemClick);
            holder.linkicon = (ImageView) view.findViewById(R.id.urlicon);
            holder.linktitle = (TextView) view.findViewById(R.id.urltitle);
            holder.linkFlag = (TextView) view.findViewById(R.id.linkflag);
            holder.linkFlag.setVisibility(View.GONE);
            holder.pv_picture = (PictureGridView)view.findViewById(R.id.list_item_pictures);
            holder.sendtime = (TextView) view.findViewById(R.id.sendtime);
            holder.btnsend = (ImageView)view.findViewById(R.id.btn_review);
            holder.btnLike = (ImageView)view.findViewById(R.id.btn_like);
            holder.v_likeLine = view.findViewById(R.id.likelayout);
            holder.tv_likeName = (TextView)view.findViewById(R.id.votes_message);
            holder.tv_likeCount = (TextView)view.findViewById(R.id.tv_like_count);
            holder.lv_review = (InScrollListView)view.findViewById(R.id.list_item_reviewlist);
            holder.lv_review.setOnItemClickListener(subreviewClick);
            holder.lv_review.setOnItemLongClickListener(subreviewLongClick);
            holder.v_delete = view.findViewById(R.id.delete);
            view.setTag(holder);
        }

        ViewHolder holder =(ViewHolder)view.getTag();

        Post tempMsg = (Post)getItem(i);
        holder.item = tempMsg;
        // The author account is requested on every bind; onAccountListener then draws the face and
        // name into this row.
        accountManager.loadData(view, tempMsg.getAuthor(), onAccountListener);
        holder.position = i;
        // The author id is stored as the tag of both face and name so faceClick can open that
        // author's page.
        holder.face.setTag(tempMsg.getAuthor());
        holder.face.setOnClickListener(faceClick);
        holder.name.setOnClickListener(faceClick);
        holder.name.setTag(tempMsg.getAuthor());

        // The position line is hidden for an empty position string and shown with its text
        // otherwise.
        if(tempMsg.getPosition().isEmpty())
        {
            holder.positionline.setVisibility(View.GONE);
        }
        else
        {
            holder.positionline.setVisibility(View.VISIBLE);
            holder.positiontext.setText(tempMsg.getPosition());
        }

        // Empty post text hides the message and clears its tag, click listener and text, so
        // nothing from the post a recycled row showed before remains.
        if(tempMsg.getPostInfo().isEmpty())
        {
            holder.message.setVisibility(View.GONE);

            holder.message.setTag(null);
            holder.message.setOnClickListener(null);
            holder.message.setText("");
        }
        else
        {
            holder.message.setVisibility(View.VISIBLE);

            // When HttpUtil.isUrl accepts the whole text, it is shown as plain text tinted with
            // the link colour over its full length; any other text goes through setEmojiText with
            // one space appended.
            if(HttpUtil.isUrl(tempMsg.getPostInfo()))
            {
                SpannableStringBuilder style=new SpannableStringBuilder(tempMsg.getPostInfo());
                int color = context.getResources().getColor(R.color.text_link);
                style.setSpan(new ForegroundColorSpan(color), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.message.setText(style);
            }
            else {
                String message = tempMsg.getPostInfo() + " ";
                holder.message.setEmojiText(message);
            }
        }
        // The row position goes on the link line so itemClick can fetch the post with getItem; it
        // is the adapter position, so the header offset is already included.
        holder.linkline.setTag(i);
        // Each shared-content type shows the same link card with its thumbnail and title and
        // differs only in the flag label; any type not listed, TYPE_NORMAL among them, hides the
        // card and clears its title.
        if( tempMsg.getPostType() == Post.TYPE_LINK)
        {
            holder.linkFlag.setVisibility(View.VISIBLE);
            holder.linkline.setVisibility(View.VISIBLE);
            imageLoader.displayImage(tempMsg.getPostUrlThumbnail(), holder.linkicon, linkIconOpt);

            holder.linktitle.setText(tempMsg.getPostUrlTitle());
            holder.linkFlag.setText(R.string.linkflag);
        }
        else if( tempMsg.getPostType() == Post.TYPE_PRODUCT)
        {
            holder.linkFlag.setVisibility(View.VISIBLE);
            holder.linkline.setVisibility(View.VISIBLE);
            imageLoader.displayImage(tempMsg.getPostUrlThumbnail(), holder.linkicon, linkIconOpt);

            holder.linktitle.setText(tempMsg.getPostUrlTitle());
            holder.linkFlag.setText(R.string.share_type_product);
        }
        else if( tempMsg.getPostType() == Post.TYPE_ACTIVITY)
        {
            holder.linkFlag.setVisibility(View.VISIBLE);
            holder.linkline.setVisibility(View.VISIBLE);
            imageLoader.displayImage(tempMsg.getPostUrlThumbnail(), holder.linkicon, linkIconOpt);

            holder.linktitle.setText(tempMsg.getPostUrlTitle());
            holder.linkFlag.setText(R.string.share_type_activity);
        }
        else if( tempMsg.getPostType() == Post.TYPE_USER)
        {
            holder.linkFlag.setVisibility(View.VISIBLE);
            holder.linkline.setVisibility(View.VISIBLE);
            imageLoader.displayImage(tempMsg.getPostUrlThumbnail(), holder.linkicon, linkIconOpt);

            holder.linktitle.setText(tempMsg.getPostUrlTitle());
            holder.linkFlag.setText(R.string.share_type_user);
        }
        else if( tempMsg.getPostType() == Post.TYPE_APPMSG)
        {
            holder.linkFlag.setVisibility(View.VISIBLE);
            holder.linkline.setVisibility(View.VISIBLE);
            imageLoader.displayImage(tempMsg.getPostUrlThumbnail(), holder.linkicon, linkIconOpt);

            holder.linktitle.setText(tempMsg.getPostUrlTitle());
            holder.linkFlag.setText(R.string.share_type_appmsg);
        }
        else if( tempMsg.getPostType() == Post.TYPE_INFORNATION)
        {
            holder.linkFlag.setVisibility(View.VISIBLE);
            holder.linkline.setVisibility(View.VISIBLE);
            imageLoader.displayImage(tempMsg.getPostUrlThumbnail(), holder.linkicon, linkIconOpt);

            holder.linktitle.setText(tempMsg.getPostUrlTitle());
            holder.linkFlag.setText(R.string.share_type_information);
        }
        else
        {
            holder.linkline.setVisibility(View.GONE);
            holder.linkFlag.setVisibility(View.GONE);
            holder.linktitle.setText("");
        }
        if(tempMsg.getPostUrl().isEmpty())
        {
        }

        // The picture grid is shown only for a non-null, non-empty picture list.
        if (tempMsg.getPictureList() == null || tempMsg.getPictureList().size() == 0) {
            holder.pv_picture.setVisibility(View.GONE);
        }else {
            holder.pv_picture.setVisibility(View.VISIBLE);
            holder.pv_picture.setList(tempMsg.getPictureList());
        }

        holder.sendtime.setText(dateUtil.getTimeName(tempMsg.getAddDate()));

        // 评论按钮
        holder.btnsend.setTag(holder);
        // The button's tag is the ViewHolder, so reviewClick can read the bound post and position.
        holder.btnsend.setOnClickListener(reviewClick);
        // 点赞按钮
        if(tempMsg.getAuthor().equals(currentAccount.getKeyId())) {
            // On the user's own post there is no like button or count; instead the names of those
            // who liked it are shown, or the line is hidden when the votes list is null or the
            // names are empty.
            holder.tv_likeCount.setVisibility(View.GONE);
            holder.btnLike.setImageResource(R.drawable.icon_liked);
            holder.btnLike.setOnClickListener(null);
            holder.btnLike.setVisibility(View.GONE);
            String names = "";
            if(tempMsg.getVotesList() != null) {
                names = tempMsg.getVotesList().getNames();
            }
            if(names != null && !names.isEmpty()) {
                holder.v_likeLine.setVisibility(View.VISIBLE);
                holder.tv_likeName.setText(tempMsg.getVotesList().getNames());
            }else {
                holder.v_likeLine.setVisibility(View.GONE);
                holder.tv_likeName.setText("");
            }

        }else {
            holder.v_likeLine.setVisibility(View.GONE);
            // On others' posts the like button is shown and tagged with the holder for likeClick,
            // and the count appears only when the current user is among the voters; for example, a
            // post with 3 votes including the user shows the liked icon and "3".
            holder.btnLike.setVisibility(View.VISIBLE);
            holder.btnLike.setTag(holder);
            holder.btnLike.setOnClickListener(likeClick);

            // As in the branch above, the post's votes list may be null.
            if(tempMsg.getVotesList() != null && tempMsg.getVotesList().containsUserId(currentAccount.getKeyId())){
                holder.btnLike.setImageResource(R.drawable.icon_liked);
                holder.tv_likeCount.setVisibility(View.VISIBLE);
                holder.tv_likeCount.setText(String.valueOf(tempMsg.getVotesList().size()));
            }else {
                holder.tv_likeCount.setVisibility(View.GONE);
                holder.btnLike.setImageResource(R.drawable.btn_like);
            }
        }
        // 回复列表
        holder.lv_review.setTag(holder);
        // A new ReviewAdapter is created on each bind; when the post has no reviews the adapter is
        // set to null, and addComment later creates one when needed.
        if(tempMsg.getReviewList() != null && tempMsg.getReviewList().size() != 0){
            holder.lv_review.setAdapter(new ReviewAdapter<Review>(context, tempMsg.getReviewList()));
        }else {
            holder.lv_review.setAdapter(null);
        }
        // Delete is offered only on the user's own posts, and the view is tagged with the row
        // position for deleteClick.
        if(tempMsg.getAuthor().equals(currentAccount.getKeyId())) {
            holder.v_delete.setVisibility(View.VISIBLE);
            holder.v_delete.setOnClickListener(deleteClick);
            holder.v_delete.setTag(i);
        }else {
            holder.v_delete.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Maps the tagged position back to its post and hands it to the host's deletePost; the adapter
     * itself removes nothing here.
     */
    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag();
            Post item = (Post)getItem(position);
            if(item != null && onPostActionListener != null){
                 onPostActionListener.deletePost(item);
            }
        }
    };

    /**
     * Opens the shared content of the row's post by type. TYPE_NORMAL does nothing. Products,
     * activities, organisations and user cards open by object id. Information and app messages
     * open the post URL in a web page, together with a placeholder object carrying an id. Every
     * other type, TYPE_LINK among them, opens the plain post URL.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag();
            Post item = (Post)getItem(position);
            if(item != null) {

                switch (item.getPostType()) {
                    case Post.TYPE_NORMAL:
                        break;
                    case Post.TYPE_PRODUCT:
                        LinkUtils.openProduct(context, item.getObjectId());
                        break;
                    case Post.TYPE_ACTIVITY:
                        LinkUtils.openOrgActivity(context, item.getObjectId(), false);
                        break;
                    case Post.TYPE_ORG:
                        LinkUtils.openOrg(context, item.getObjectId());
                        break;
                    case Post.TYPE_USER:
                        LinkUtils.openAccountCard(context, item.getObjectId());
                        break;
                    case Post.TYPE_INFORNATION:
                        Information information = new Information();
                        information.setKeyId(item.getObjectId());
                        information.setEmptyItem(true);
                        LinkUtils.openWeb(context, item.getPostUrl(), true, item.getPostUrlTitle(), information);
                        break;
                    // Unlike the information case, the app message placeholder takes the post's
                    // own key id rather than its object id.
                    case Post.TYPE_APPMSG:
                        AppMsg appMsg = new AppMsg();
                        appMsg.setKeyId(item.getKeyId());
                        appMsg.setEmptyItem(true);
                        LinkUtils.openWeb(context, item.getPostUrl(), true, item.getPostUrlTitle(), appMsg);
                        break;
                    default:
                        LinkUtils.openWeb(context, item.getPostUrl());
                        break;
                }

            }
        }
    };

    /**
     * Reads the author id tagged on the face or name view and ignores null or empty ids; where it
     * leads follows the same mode rule as the header avatar.
     */
    private View.OnClickListener faceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String voip = (String)view.getTag();
            if(voip != null && !voip.isEmpty()) {
                if(mode==MODE_USER) {
                    LinkUtils.openAccountCard(context, voip);
                }
                else {

                    Intent intent = new Intent(context, UserPostListActivity.class);
                    intent.putExtra("user", voip);
                    context.startActivity(intent);
                }
            }
        }
    };

    /**
     * Starts a top-level comment: the host gets the row position, the post id, empty reply-to
     * fields, and the button view, whose ViewHolder tag addComment can later read.
     */
    private View.OnClickListener reviewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(onPostActionListener != null) {
                ViewHolder holder = (ViewHolder)view.getTag();
                onPostActionListener.onCommentClick(holder.position, holder.item.getKeyId(), "", "", view);
            }
        }
    };

    /**
     * Tapping a review starts a reply to its author, and tapping one's own review does nothing.
     * The review list view is passed as the view because its tag is the same ViewHolder that
     * addComment reads.
     */
    private AdapterViewBase.OnItemClickListener subreviewClick = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
            Review review = (Review)parent.getItemAtPosition(position);
            if(review != null && onPostActionListener != null) {
                ViewHolder holder = (ViewHolder)parent.getTag();
                String to = review.getUserId();
                if(!currentAccount.getKeyId().equals(to)) {
                    onPostActionListener.onCommentClick(holder.position, holder.item.getKeyId(), to, review.getUserName(), parent);
                }
            }
        }
    };

    /**
     * Long-pressing one's own review opens a dialog with a single delete entry, and picking it
     * runs DeleteCommentTask for that review. The long press counts as handled whenever parent is
     * non-null, even when no dialog is shown.
     */
    private AdapterViewBase.OnItemLongClickListener subreviewLongClick = new AdapterViewBase.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterViewBase parent, View view, int position, long id) {
            if(parent == null){
                return false;
            }
            final ViewHolder holder = (ViewHolder)parent.getTag();
            final Review review = (Review)parent.getItemAtPosition(position);

            if (review != null && review.getUserId().equals(currentAccount.getKeyId())) {
                ArrayList<KeyValueItem> list = new ArrayList<>();
                list.add(new KeyValueItem("delete", context.getString(R.string.menu_delete)));
                DialogEx.SelectBuilder builder = new DialogEx.SelectBuilder(context);
                builder.setTitle(context.getString(R.string.dialog_title_tips))
                        .setItems(list, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                new DeleteCommentTask(holder, review).execute();
                            }
                        }).create().show();
            }
            return true;
        }
    };

    /**
     * Deletes one review on the server by its key id and, after a successful result, from the post
     * captured when the task was built; a progress indicator is shown while the request runs.
     */
    class DeleteCommentTask extends AsyncTask<Void, Void, ResultEx> {
        private ViewHolder holder;
        private Review item;
        private Post post;

        public DeleteCommentTask(ViewHolder holder, Review item){
            this.holder = holder;
            this.item = item;
            this.post = holder.item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            promptUtils.showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Void... voids) {
            ResultEx resultEx = PostManager.getInstance().getWebService().deleteReplayToServer(item.getKeyId());
            return resultEx;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            super.onPostExecute(resultEx);
            promptUtils.showProgress(false);
            // checkResult decides whether the result counts as success; on failure the local
            // review list is left unchanged.
            if(promptUtils.checkResult(resultEx)){
                // The review is removed locally only after the server confirms. The row is only
                // redrawn if it is still bound to the same post.
                post.getReviewList().remove(this.item);
                if(holder.item == post && holder.lv_review.getAdapter() != null) {
                    holder.lv_review.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private View.OnClickListener likeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder)view.getTag();

            // If the current user already voted, that vote is looked up and deleted, and nothing
            // is sent when getByUserId finds none; otherwise a new vote carrying the user and post
            // ids is added.
            if(holder.item.getVotesList().containsUserId(currentAccount.getKeyId())){
                // 删除点赞
                Votes votes = holder.item.getVotesList().getByUserId(currentAccount.getKeyId());
                if(votes != null) {
                    new LikeTask(holder, LikeTask.ACTION_DELETE, votes).execute();
                }
            }else {
                // 添加点赞
                Votes votes = new Votes();
                votes.setUserId(currentAccount.getKeyId());
                votes.setPostId(holder.item.getKeyId());
                new LikeTask(holder, LikeTask.ACTION_ADD, votes).execute();
            }
        }
    };

    /**
     * Adds or deletes a vote on the server, then updates the votes list of the post captured at
     * construction and, if the row still shows that post, the like icon and count. Unlike
     * DeleteCommentTask, it shows no progress indicator.
     */
    class LikeTask extends AsyncTask<Object, Void, ResultEx> {
        public static final int ACTION_ADD= 0;
        public static final int ACTION_DELETE= 1;

        private ViewHolder holder;
        private int action;
        private Votes item;
        private Post post;

        public LikeTask(ViewHolder holder, int action, Votes item){
            this.holder = holder;
            this.action = action;
            this.item = item;
            this.post = holder.item;
        }

        @Override
        protected ResultEx doInBackground(Object... voids) {
            // The empty ResultEx is only a starting value; both branches overwrite it with the
            // server result, which may be null.
            ResultEx resultEx = new ResultEx();
             if(action == ACTION_ADD){
                 VotesResult result = VotesManager.getInstance().addVoteToServer(item);
                 if(result != null && result.isSuccess()){
                     // On success the server's vote replaces the local one, so a later delete uses
                     // the key id the server assigned, and the user's name is set on it for the
                     // liked-by names.
                     item = result.getItem();
                     item.setName(currentAccount.getName());
                     result.setTag(item);
                 }
                 resultEx = result;
             }else {
                 resultEx = VotesManager.getInstance().deleteVoteToServer(item.getKeyId());

                 if (resultEx != null && resultEx.isSuccess())  {
                     resultEx.setTag(item);
                 }
             }
             return resultEx;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            if(resultEx != null && resultEx.isSuccess()){
                if (action == ACTION_ADD) {
                    // Only update the row if this holder is still bound to the post that was
                    // liked. Rows are recycled while the request runs, so the holder may now show
                    // a different post.
                    // New likes go to the front of the list; new comments in addComment go to
                    // the end.
                    post.getVotesList().add(0, item);
                    if(holder.item == post) {

                        holder.tv_likeCount.setVisibility(View.VISIBLE);
                        holder.tv_likeCount.setText(String.valueOf(post.getVotesList().size()));

                        holder.btnLike.setImageResource(R.drawable.icon_liked);
                    }


                } else {
                    // Removes the same vote object that likeClick took from this list through
                    // getByUserId.
                    post.getVotesList().remove(this.item);
                    if(holder.item == post) {
                        holder.tv_likeCount.setVisibility(View.GONE);
                        holder.btnLike.setImageResource(R.drawable.btn_like);
                    }
                }
            }
        }
    }

    /**
     * Only one host listener is kept; without one, delete, background-change and comment clicks do
     * nothing.
     */
    public void setOnPostActionListener(OnPostActionListener onPostActionListener) {
        this.onPostActionListener = onPostActionListener;
    }

    /**
     * Actions the adapter cannot finish itself. deletePost and changeBackground leave the work to
     * the host. onCommentClick gives the row position, the post id, the reply target's id and name
     * (both empty for a top-level comment), and a view whose tag is the row's ViewHolder, to be
     * passed back to addComment.
     */
    public interface OnPostActionListener {
        void deletePost(Post post);
        void changeBackground();
        void onCommentClick(int position, String pid, String toUser, String toName, View view);
    }

    @Override
    public void onClick(View view) {
        // Expects the clicked view's tag to be an account id string and opens that account's card.
        String voip = (String)view.getTag();
        LinkUtils.openAccountCard(context, voip);
    }

    @Override
    public void onLoad(ImAccount result) {
        // Called with the header account in MODE_USER; the redraw lets setupTopView fill the
        // header with it.
        this.ownAccount = result;
        notifyDataSetChanged();
    }


    /**
     * Appends a review posted by the host to the post bound to the row behind view, and redraws
     * only that row's review list. The view must carry a ViewHolder tag, like the views handed out
     * through onCommentClick; a null item, view or tag does nothing. The review's user name is set
     * to the current account's shown name before it is added.
     */
    public void addComment(Review item, View view) {
        if(item != null && view != null){
            ViewHolder holder = (ViewHolder)view.getTag();
            if(holder != null){
                ReviewAdapter reviewAdapter = ((ReviewAdapter) holder.lv_review.getAdapter());
                if(reviewAdapter == null){
                    // The new adapter wraps the post's own review list, so the add below shows up
                    // through it.
                    reviewAdapter = new ReviewAdapter<Review>(context, holder.item.getReviewList());
                    holder.lv_review.setAdapter(reviewAdapter);
                }
                item.setUserName(currentAccount.getShowName());
                holder.item.getReviewList().add(item);
                reviewAdapter.notifyDataSetChanged();
            }
        }
    }
}
