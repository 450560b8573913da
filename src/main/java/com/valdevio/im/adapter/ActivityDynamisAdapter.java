/*
 * Binds a list of activity dynamics (posts) into rows that show the poster's avatar and name,
 * text, an optional position, a link preview, a picture grid, the like state and a nested comment
 * list. Avatar and name arrive through an account data loader that calls back with the row view,
 * and the listener reads the ViewHolder from that view's tag. The same ViewHolder is also the tag
 * of the like button, the comment button and the comment list, so click handlers can reach the
 * post and position the row currently shows. Liking and comment deletion run as AsyncTasks that
 * call server managers in the background, then update the post's model lists and refresh the row
 * only if it still shows that post. Post deletion and comment entry go to an
 * OnDynamisActionListener set by the host, which later calls addComment with the view it was
 * given.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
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
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.activity.common.WebActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.manager.VotesManager;
import com.valdevio.im.dataFramework.model.ActivityDynamics;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.Votes;
import com.valdevio.im.dataFramework.model.list.ActivityDynamicsList;
import com.valdevio.im.dataFramework.model.queryResult.VotesResult;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.PromptUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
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
 * 日程动态Adapter
 *
 */
public class ActivityDynamisAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, build intents, read resources and create dialogs.
     */
    private Context context;
    /**
     * Backing list handed in by the caller; clear, addAll and removeItem change it in place.
     */
    private ActivityDynamicsList list;
    private ImageLoader imageLoader;
    /**
     * Image options for the header icon; urlIconOpt is used for link thumbnails.
     */
    private DisplayImageOptions orgIconOpt;
    private DisplayImageOptions userIconOpt;
    private DisplayImageOptions urlIconOpt;
    /**
     * Resolves an account by user id and reports to onAccountListener together with the row view
     * passed to loadData.
     */
    private DataLoaderManger accountManager;
    private ImApplication imApplication;
    private PromptUtils promptUtils;
    private DateUtils dateUtil;
    /**
     * Account captured once at construction; only the comment long-click check uses it, while the
     * other ownership checks ask imApplication for the current id at the time of the call.
     */
    private ImAccount currentAccount;
    /**
     * When non-null, fills the header row built by setupTopView.
     */
    private OrgActivity orgActivity;

    public ActivityDynamisAdapter(Context context, ActivityDynamicsList list) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        orgIconOpt = ImageLoadUtils.getOrgOpt();
        urlIconOpt = ImageLoadUtils.getLinkIconOpt();
        accountManager = ImAccountManager.getInstance().getDataLoaderManger();
        imApplication = (ImApplication)context.getApplicationContext();
        currentAccount = imApplication.getCurrentAccount();
        promptUtils = new PromptUtils(context);
        dateUtil = DateUtils.getInstance(context);
    }

    /**
     * Empties the list and the image memory cache but, unlike removeItem and addAll, does not call
     * notifyDataSetChanged.
     */
    public void clear() {
        list.clear();
        imageLoader.clearMemoryCache();
    }

    /**
     * Removal goes through the list's remove(Object), so it depends on how ActivityDynamics
     * matches the given item.
     */
    public void removeItem(ActivityDynamics item) {
        list.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Returns null for a null or empty list, otherwise the item at index size - 1.
     */
    public ActivityDynamics getLastItem() {
        if (list == null || list.size() == 0) {
            return null;
        }

        return list.get(list.size() - 1);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    public void addAll(ActivityDynamicsList list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is built with the dynamics layout.
        return setupContentView(convertView, position);
    }

    private static class TopViewHolder {
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_date;
        TextView tv_status;
        TextView tv_content;
    }

    /**
     * Inflates the header layout or reuses convertView with its holder, then fills the text and
     * icon from orgActivity if one is set.
     */
    private View setupTopView(View convertView, int position) {
        View result;
        TopViewHolder holder;
        if (convertView == null) {
            holder = new TopViewHolder();
            result = LayoutInflater.from(context).inflate(R.layout.list_item_orgactivity_top, null);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (TopViewHolder) result.getTag();
        }

        if (orgActivity != null) {
            holder.tv_title.setText(orgActivity.getName());
            holder.tv_content.setText(orgActivity.getDescription());
            holder.tv_date.setText(DateUtils.getDateString(orgActivity.getRecordTime()));
            holder.tv_status.setText(orgActivity.getStatusString(context));
            imageLoader.displayImage(orgActivity.getIcon(), holder.iv_icon, orgIconOpt);
        }

        return result;
    }

    /**
     * item and position are rebound on every getView so handlers act on what the row shows now;
     * messageColors keeps the layout's own text colours so they can be restored after link
     * styling.
     */
    private static class ViewHolder {
        InScrollListView lv_review;
        ImageView face;
        TextView name;
        PictureGridView pv_picture;
        LinearLayout positionline;
        TextView positiontext;
        EmojiconTextView message;
        TextView sendtime;
        LinearLayout linkline;
        ImageView linkicon;
        TextView linktitle;
        TextView linkFlag;
        ImageView btnsend;
        ImageView btnLike;
        View v_likeLine;
        TextView tv_likeName;
        TextView tv_likeCount;
        View v_delete;
        ActivityDynamics item;
        int position;
        ColorStateList messageColors;
    }

    private View setupContentView(View convertView, int position) {
        ViewHolder holder;
        View result;
        // Views are looked up once per inflated row, and listeners that do not depend on the item
        // are attached here.
        if (convertView == null) {
            holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_dynamics, null);
            holder.face = (ImageView) view.findViewById(R.id.face);
            holder.name = (TextView) view.findViewById(R.id.sender);
            holder.positionline = (LinearLayout) view.findViewById(R.id.position_layout);
            holder.positiontext = (TextView) view.findViewById(R.id.position_text);
            holder.message = (EmojiconTextView) view.findViewById(R.id.messagetext);
            // Captured before any link colour is applied, so it always holds the layout's default
            // colours.
            holder.messageColors = holder.message.getTextColors();
            holder.linkline = (LinearLayout) view.findViewById(R.id.urllayout);
            holder.linkline.setOnClickListener(linkClick);
            holder.linkicon = (ImageView) view.findViewById(R.id.urlicon);
            holder.linktitle = (TextView) view.findViewById(R.id.urltitle);
            holder.linkFlag = (TextView)view.findViewById(R.id.linkflag);
            // Stays hidden until a bound item has a link.
            holder.linkFlag.setVisibility(View.GONE);
            holder.pv_picture = (PictureGridView) view.findViewById(R.id.list_item_pictures);
            holder.sendtime = (TextView) view.findViewById(R.id.sendtime);
            holder.btnsend = (ImageView) view.findViewById(R.id.btn_review);
            holder.btnLike = (ImageView) view.findViewById(R.id.btn_like) ;
            holder.v_likeLine = view.findViewById(R.id.likelayout);
            holder.tv_likeName = (TextView) view.findViewById(R.id.votes_message);
            holder.tv_likeCount = (TextView) view.findViewById(R.id.tv_like_count);
            holder.lv_review = (InScrollListView) view.findViewById(R.id.list_item_reviewlist);
            // The handler finds the row through this list's tag, which is set on every bind.
            holder.lv_review.setOnItemLongClickListener(subreviewLongClick);
            holder.v_delete = view.findViewById(R.id.delete);
            view.setTag(holder);
            result = view;
        } else {
            result = convertView;
        }

        // Read in both branches, since the holder was stored as the tag when the row was inflated.
        holder = (ViewHolder) result.getTag();
        ActivityDynamics item = (ActivityDynamics) getItem(position);
        // Set before anything else so running tasks that compare holder.item with their own post
        // can tell when the row has been recycled.
        holder.item = item;
        // The whole row is passed, so the loader callbacks can fill face and name from its holder
        // even when they arrive later.
        accountManager.loadData(result, item.getUserId(), onAccountListener);
        // The user id tag is what faceClick reads to open the account card.
        holder.face.setTag(item.getUserId());
        holder.face.setOnClickListener(faceClick);
        holder.name.setOnClickListener(faceClick);
        holder.name.setTag(item.getUserId());
        holder.position = position;
        // An empty position hides the whole position line.
        if (item.getPosition().isEmpty()) {
            holder.positionline.setVisibility(View.GONE);
        } else {
            holder.positionline.setVisibility(View.VISIBLE);
            holder.positiontext.setText(item.getPosition());
        }

        if (item.getContent().isEmpty()) {
            holder.message.setVisibility(View.GONE);
        } else {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setEmojiText(item.getContent() + " ");
            // When the content is a URL the message becomes a link whose tag holds the URL and
            // whose colour is text_link; otherwise the listener, tag and colour are reset, because
            // a recycled row may still carry link styling.
            if (HttpUtil.isUrl(item.getContent())) {
                holder.message.setOnClickListener(linkClick);
                holder.message.setTag(item.getContent());
                holder.message.setTextColor(context.getResources().getColor(R.color.text_link));
            } else {
                holder.message.setOnClickListener(null);
                holder.message.setTag(null);
                holder.message.setTextColor(holder.messageColors);
            }
        }

        // With no link the preview line is hidden; otherwise its tag gets the URL that linkClick
        // opens.
        if (item.getLink().isEmpty()) {
            holder.linkline.setVisibility(View.GONE);
            holder.linkFlag.setVisibility(View.GONE);
            holder.linktitle.setText("");
        } else {
            holder.linkFlag.setVisibility(View.VISIBLE);
            holder.linkline.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getLinkThumbnail(), holder.linkicon, urlIconOpt);
            holder.linktitle.setText(item.getLinkTitle());
            holder.linkline.setTag(item.getLink());
        }

        // A null or empty photo list hides the grid.
        if (item.getPhotos() == null || item.getPhotos().size() == 0) {
            holder.pv_picture.setVisibility(View.GONE);
        } else {
            holder.pv_picture.setVisibility(View.VISIBLE);
            holder.pv_picture.setList(item.getPhotos());
        }

        holder.sendtime.setText(dateUtil.getTimeName(item.getRecordTime()));
        // The poster sees no like button, only the names of those who liked; other users get the
        // like button.
        if (item.getUserId().equals(imApplication.getCurrentAccountId())) {
            holder.tv_likeCount.setVisibility(View.GONE);
            holder.btnLike.setImageResource(R.drawable.icon_liked);
            holder.btnLike.setOnClickListener(null);
            holder.btnLike.setVisibility(View.GONE);  // 自己不用显示like
            String likeName = "";
            // The votes list may be null here; a null or empty names string hides the like line.
            if (item.getVotesList() != null) {
                likeName = item.getVotesList().getNames();
            }
            if (likeName == null || likeName.isEmpty()) {
                holder.v_likeLine.setVisibility(View.GONE);
                holder.tv_likeName.setText("");
            } else {
                holder.v_likeLine.setVisibility(View.VISIBLE);
                holder.tv_likeName.setText(item.getVotesList().getNames());

            }
        } else {
            holder.v_likeLine.setVisibility(View.GONE);
            holder.btnLike.setVisibility(View.VISIBLE);
            // The holder tag lets likeClick find the post.
            holder.btnLike.setTag(holder);
            holder.btnLike.setOnClickListener(likeClick);
            // For example, with 3 votes including the current user the icon shows liked and the
            // count shows "3"; without that user the plain icon shows and the count is hidden.
            if (item.getVotesList().containsUserId(imApplication.getCurrentAccountId())) {
                holder.btnLike.setImageResource(R.drawable.icon_liked);
                holder.tv_likeCount.setVisibility(View.VISIBLE);
                holder.tv_likeCount.setText(String.valueOf(item.getVotesList().size()));
            } else {
                holder.tv_likeCount.setVisibility(View.GONE);
                holder.btnLike.setImageResource(R.drawable.btn_like);
            }
        }
        // This button is the view later passed to onCommentClick, and its holder tag is what
        // addComment reads.
        holder.btnsend.setTag(holder);
        holder.btnsend.setOnClickListener(reviewClick);
        holder.lv_review.setTag(holder);
        // With no comments the adapter is null, so addComment knows to create one; otherwise a new
        // comment adapter is built on each bind.
        if (item.getCommentList() == null || item.getCommentList().size() == 0) {
            holder.lv_review.setAdapter(null);
        } else {
            holder.lv_review.setAdapter(new Comment2Adapter<Comment>(context, item.getCommentList()));
        }

        // Only the poster's own rows offer delete, with the row position as the tag.
        if (item.getUserId().equals(imApplication.getCurrentAccountId())) {
            holder.v_delete.setVisibility(View.VISIBLE);
            holder.v_delete.setOnClickListener(deleteClick);
            holder.v_delete.setTag(position);
        } else {
            holder.v_delete.setVisibility(View.GONE);
        }

        return result;
    }

    private OnDynamisActionListener onDynamisActionListener;

    public void setOnDynamisActionListener(OnDynamisActionListener onDynamisActionListener) {
        this.onDynamisActionListener = onDynamisActionListener;
    }

    /**
     * onCommentClick gets the row position, the post key id and the clicked button, which can be
     * passed to addComment; onDelete only reports the post, and removing it is left to the
     * listener, for example through removeItem.
     */
    public interface OnDynamisActionListener {
        void onCommentClick(int position, String activityId, View view);
        void onDelete(ActivityDynamics item);
    }

    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the post at the position stored when the row was last bound.
            int position = (int)v.getTag();
            ActivityDynamics item = (ActivityDynamics) getItem(position);
            if (item != null && onDynamisActionListener != null) {
                onDynamisActionListener.onDelete(item);
            }
        }
    };

    private View.OnClickListener linkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the URL set on either the message text or the link line; it opens
            // WebActivity with it as the "url" extra.
            String url = v.getTag().toString();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    };

    /**
     * Opens PreviewActivity for an ImageView whose tag holds a non-empty URL.
     */
    private View.OnClickListener photoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof ImageView) {
                String url = (String) v.getTag();
                if (url != null && !url.isEmpty()) {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }
        }
    };

    /**
     * Opens the account card for the user id held in the tag; null or empty ids are ignored.
     */
    private View.OnClickListener faceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String)v.getTag();
            if (id != null && !id.isEmpty()) {
                LinkUtils.openAccountCard(context, id);
            }

        }
    };

    private View.OnClickListener reviewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the click does nothing.
            if (onDynamisActionListener != null) {
                ViewHolder holder = (ViewHolder)v.getTag();
                onDynamisActionListener.onCommentClick(holder.position, holder.item.getKeyId(), v);
            }
        }
    };

    /**
     * Toggles the like: if the current user already voted, that vote is looked up and deleted;
     * otherwise a new vote with the user id and post key id is added.
     */
    private View.OnClickListener likeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder)v.getTag();
            if (holder.item.getVotesList().containsUserId(imApplication.getCurrentAccountId())) { // 已经赞过，要取消赞
                Votes votes = holder.item.getVotesList().getByUserId(imApplication.getCurrentAccountId());
                // If no matching vote is found, no task starts.
                if (votes !=  null) {
                    new LikeTask(holder, LikeTask.ACTION_DELETE, votes).execute();
                }
            } else { // 添加赞
                Votes votes = new Votes();
                votes.setUserId(imApplication.getCurrentAccountId());
                votes.setPostId(holder.item.getKeyId());
                new LikeTask(holder, LikeTask.ACTION_ADD, votes).execute();
            }
        }
    };

    /**
     * Only comments by the current account get a menu with a single delete entry, and choosing it
     * starts DeleteCommentTask; returning true consumes the long click for every comment.
     */
    private AdapterViewBase.OnItemLongClickListener subreviewLongClick = new AdapterViewBase.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterViewBase parent, View view, int position, long id) {
            final ViewHolder holder = (ViewHolder)parent.getTag();
            final Comment item = (Comment)parent.getItemAtPosition(position);
            if (item != null && item.getUserId().equals(currentAccount.getKeyId())) { // 删除自己的Comment
                ArrayList<KeyValueItem> longClickMenuItems = new ArrayList<>();
                longClickMenuItems.add(new KeyValueItem("delete", context.getString(R.string.menu_delete)));
                new DialogEx.SelectBuilder(context)
                        .setTitle(context.getString(R.string.dialog_title_tips))
                        .setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The menu has only one entry, so any selection deletes.
                                new DeleteCommentTask(holder, item).execute();
                            }
                        }).create().show();
            }

            return true;
        }
    };

    /**
     * Captures the post at creation so the result is applied to the right post even if the row is
     * rebound before the server answers.
     */
    class DeleteCommentTask extends AsyncTask<Void, Void, ResultEx> {
        private ViewHolder holder;
        private Comment item;
        private ActivityDynamics post;

        public DeleteCommentTask(ViewHolder holder, Comment item) {
            this.holder = holder;
            this.item = item;
            this.post = holder.item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown before the call and hidden in onPostExecute.
            promptUtils.showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            ResultEx result = OrgActivityManager.getInstance().getWebService().deleteCommentToServer(item.getKeyId());

            return result;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            super.onPostExecute(resultEx);
            promptUtils.showProgress(false);
            // Only when checkResult accepts the result is the comment removed from the post's
            // list, and the nested list is refreshed only if the row still shows that post; a
            // rebound row picks up the change on its next bind.
            if (promptUtils.checkResult(resultEx)) {
                post.getCommentList().remove(item);
                if (holder.item == post) {
                    holder.lv_review.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adds or deletes one vote on the server, then updates the post's votes list and, if the row
     * still shows that post, the like icon and count.
     */
    class LikeTask extends AsyncTask<Object, Void, ResultEx> {
        public static final int ACTION_ADD = 0;
        public static final int ACTION_DELETE = 1;

        private int action = 0;

        private Votes item;
        private ViewHolder holder;
        private ActivityDynamics post;

        public LikeTask(ViewHolder holder, int action, Votes item) {
            this.holder = holder;
            this.post = holder.item;
            this.action = action;
            this.item = item;
        }

        @Override
        protected ResultEx doInBackground(Object[] params) {
            // Adding replaces item with the vote the server returns and names it after the current
            // account so it appears in likers' names; deleting goes by the vote's key id, and the
            // tag is set only on success.
            ResultEx result = new ResultEx();
            if (action == ACTION_ADD) {
                VotesResult votesResult = VotesManager.getInstance().addVoteToServer(item);
                if (votesResult != null && votesResult.isSuccess()) {
                    item = votesResult.getItem();
                    item.setName(imApplication.getCurrentAccount().getName());
                    votesResult.setTag(item);
                }
                result = votesResult;
            } else {
                result = VotesManager.getInstance().deleteVoteToServer(item.getKeyId());
                if (result != null && result.isSuccess()) {
                    result.setTag(item);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            // A null or failed result changes nothing; on success the model is updated even if the
            // row has moved on.
            if (resultEx != null && resultEx.isSuccess()) {
                if (action == ACTION_ADD) {
                    // New votes go to the front; for example, 2 votes before the add gives a count
                    // of "3".
                    post.getVotesList().add(0, item);
                    if (holder.item == post) {
                        holder.tv_likeCount.setVisibility(View.VISIBLE);
                        holder.tv_likeCount.setText(String.valueOf(post.getVotesList().size()));
                        holder.btnLike.setImageResource(R.drawable.icon_liked);  // 设置为已赞
                    }
                } else {
                    // Deletion removes the vote instance obtained through getByUserId in
                    // likeClick.
                    post.getVotesList().remove(item);
                    if (holder.item == post) {
                        holder.tv_likeCount.setVisibility(View.GONE);
                        holder.btnLike.setImageResource(R.drawable.btn_like);   // 设置为未赞
                    }
                }
            }
        }
    }

    /**
     * All three callbacks fill avatar and name whenever an account object and view are given; a
     * null account or view is skipped.
     */
    private OnLoadListener onAccountListener = new OnLoadListener() {
        private void setupHolder(View view, Object item) {
            ImAccount entity = (ImAccount)item;
            if (entity == null || view == null) {
                return;
            }

            // Works because loadData was given the row, whose tag is the ViewHolder.
            ViewHolder holder = (ViewHolder)view.getTag();
            imageLoader.displayImage(entity.getHead150(), holder.face, userIconOpt);
            holder.name.setText(entity.getName());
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

    /**
     * Opens the account card for the id held in the clicked view's tag.
     */
    @Override
    public void onClick(View v) {
        String accountId = (String) v.getTag();
        LinkUtils.openAccountCard(context, accountId);
    }

    /**
     * The view must carry a ViewHolder tag, such as the comment button passed to onCommentClick; a
     * null comment, view or tag does nothing.
     */
    public void addComment(Comment item, View view) {
        if (item == null || view == null) {
            return;
        }

        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {
            return;
        }

        Comment2Adapter adapter = (Comment2Adapter)holder.lv_review.getAdapter();
        // A row with no comments has no adapter yet, so one is created over the post's comment
        // list.
        if (adapter == null) {
            adapter = new Comment2Adapter<Comment>(context, holder.item.getCommentList());
            holder.lv_review.setAdapter(adapter);
        }
        // The comment goes into the post's own list, so it stays when the row is rebound.
        holder.item.getCommentList().add(item);
        adapter.notifyDataSetChanged();
    }
}
