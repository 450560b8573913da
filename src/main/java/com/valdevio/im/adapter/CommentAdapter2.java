/*
 * Binds a CommentList to rows that show a comment's author icon and name, its text, an optional
 * picture grid, a relative time and a nested list of replies, with a delete control only on
 * comments whose user id matches the current account. Rows are reused through a ViewHolder stored
 * as the row's tag. The same holder is also set as the tag of the reply button and of the nested
 * list, so click handlers can find the row's comment and position. Tapping reply passes the row
 * position, the comment key id and the tapped view to an OnCommentAddListener, and the caller can
 * later hand the new reply and any view tagged with that holder to addComment. Deleting a comment
 * or a reply asks for confirmation, calls CommentManager, and removes the item and refreshes the
 * rows only when PromptUtils accepts the result.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.activity.common.WebActivity;
import com.valdevio.im.dataFramework.manager.CommentManager;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.PromptUtils;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.PictureGridView;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 评论列表视图
 */
public class CommentAdapter2 extends BaseAdapter implements View.OnClickListener {

    /**
     * Assigned by reference in the constructor, so clear, add, addAll and removeItem change the
     * caller's list itself, and getList returns that same object.
     */
    private CommentList list;
    private Context context;
    private PromptUtils promptUtils;
    private ImageLoader imageLoader;
    private DisplayImageOptions userIconOpt;
    private DateUtils dateUtil;




    /**
     * Compared with the user id of each comment and each reply to decide whether delete is offered
     * for it.
     */
    private String currentAccountId;


    public CommentAdapter2(Context context, CommentList list, String currentAccountId) {
        this.context = context;
        this.list = list;
        this.currentAccountId = currentAccountId;
        this.promptUtils = new PromptUtils(this.context);
        imageLoader = ImageLoader.getInstance();
        this.userIconOpt = ImageLoadUtils.getUserOpt();
        this.dateUtil = DateUtils.getInstance(this.context);
    }

    /**
     * Empties the list without notifying observers, so the list view keeps its old rows until
     * notifyDataSetChanged is called.
     */
    public void clear() {
        this.list.clear();
    }


    public void removeItem(Comment item) {
        this.list.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }


    /**
     * Returns null for an empty list instead of throwing.
     */
    public Comment getLastItem() {
        return this.list.size() > 0 ? this.list.get(this.list.size() - 1) : null;
    }

    public CommentList getList() {
        return this.list;
    }

    /**
     * A null item is ignored and causes no refresh.
     */
    public void add(int index, Comment item) {
        if (item != null) {
            this.list.add(index, item);
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty argument leaves the list untouched and skips the refresh; otherwise
     * observers are notified once for the whole batch.
     */
    public void addAll(CommentList list) {
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return setupContentView(view, position);
    }


    /**
     * Besides the row's views, it keeps the position and comment of the latest bind, so handlers
     * that read it later see the comment the row currently shows.
     */
    private class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        EmojiconTextView tv_content;
        TextView tv_date;
        View v_review;
        InScrollListView lv_comment;
        View v_delete;
        int position;
        Comment item;
        PictureGridView gv_picture;
    }


    /**
     * Inflates and caches views only when no recycled view is given; every bind then rewrites all
     * fields, because a recycled row still carries the previous comment's state.
     */
    private View setupContentView(View view, final int position) {
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.list_item_comment, null);
            holder.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
            holder.tv_name = (TextView) view.findViewById(R.id.list_item_title);
            holder.tv_content = (EmojiconTextView) view.findViewById(R.id.list_item_content);
            holder.gv_picture = (PictureGridView) view.findViewById(R.id.list_item_pictures);
            holder.tv_date = (TextView) view.findViewById(R.id.list_item_date);
            holder.v_review = view.findViewById(R.id.list_item_review);
            holder.lv_comment = (InScrollListView) view.findViewById(R.id.list_item_commentlist);
            // Attached once at inflation because the listener is shared; it finds the row through
            // the nested list's tag, which is reset on every bind.
            holder.lv_comment.setOnItemLongClickListener(subreviewLongClick);
            holder.v_delete = view.findViewById(R.id.list_item_delete);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

            final  Comment item = (Comment)getItem(position);
            holder.item = item;
            imageLoader.displayImage(item.getUserSmallIcon(), holder.iv_icon, this.userIconOpt);
            holder.tv_name.setText(item.getUserName());
            holder.position = position;
            // The user id is stored as the tag of both the icon and the name, so faceClick can
            // open that account's card from either view.
            holder.iv_icon.setTag(item.getUserId());
            holder.iv_icon.setOnClickListener(this.faceClick);
            holder.tv_name.setOnClickListener(faceClick);
            holder.tv_name.setTag(item.getUserId());


            holder.tv_content.setText(item.getContent());
            // The grid is hidden when photos are null or empty, so a recycled row does not keep
            // showing the previous comment's pictures.
            if(item.getPhotos()!=null && item.getPhotos().size()!=0){
                holder.gv_picture.setVisibility(View.VISIBLE);
                holder.gv_picture.setList(item.getPhotos());
            }
            else
            {
                holder.gv_picture.setVisibility(View.GONE);
            }
            holder.tv_date.setText(dateUtil.getTimeName(item.getRecordTime()));
            holder.v_review.setTag(holder);
            holder.v_review.setOnClickListener(this.reviewClick);

            // A new ReviewAdapter is built on each bind over the comment's own sub list. Setting
            // the adapter to null when there are no replies matters, because addComment uses a
            // null adapter as its sign to create one.
            holder.lv_comment.setTag(holder);
            if (item.getSubList() != null && item.getSubList().size() != 0) {
                holder.lv_comment.setVisibility(View.VISIBLE);
                ReviewAdapter adapter = new ReviewAdapter(this.context, item.getSubList());
                holder.lv_comment.setAdapter(adapter);
            } else {
                holder.lv_comment.setVisibility(View.GONE);
                holder.lv_comment.setAdapter(null);
            }


            // Calls equals on the comment's user id, so that id must be non-null. The position tag
            // is what deleteClick reads to find the comment.
            if (item.getUserId().equals(this.currentAccountId)) {
                holder.v_delete.setVisibility(View.VISIBLE);
                holder.v_delete.setOnClickListener(deleteClick);
                holder.v_delete.setTag(position);
            } else {
                holder.v_delete.setVisibility(View.GONE);
            }


        return view;
    }


    /**
     * Reads the row position from the tag, looks the comment up, and only calls deleteComment
     * after the user confirms the dialog.
     */
    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            final Comment item = (Comment) getItem(pos);
            if (item != null) {
                promptUtils.showConfirm(context.getString(R.string.config_comment_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(item);
                    }
                });
            }
        }
    };

    /**
     * Appends a reply under the comment of the row whose holder is the view's tag. For example, if
     * the comment had no replies, the bind set the adapter to null, so this creates the sub list
     * if needed, adds the reply and installs a new adapter. Otherwise the existing adapter already
     * wraps the same sub list, so adding to it and notifying is enough. A null item or view, or a
     * view with no holder tag, does nothing.
     */
    public void addComment(Comment item, View view) {

        if (item == null || view == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            ReviewAdapter adapter = (ReviewAdapter) holder.lv_comment.getAdapter();
            if (adapter == null) {
                if (holder.item.getSubList() == null) {
                    holder.item.setSubList(new CommentList());
                }
                holder.item.getSubList().add(item);
                adapter = new ReviewAdapter(this.context, holder.item.getSubList());
                holder.lv_comment.setAdapter(adapter);
            } else {
                holder.item.getSubList().add(item);
            }
            holder.lv_comment.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to be an account id string and opens that account's card.
        String accountId = (String) v.getTag();
        LinkUtils.openAccountCard(this.context, accountId);
    }


    private View.OnClickListener linkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    };

    private View.OnClickListener productClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyId = (String) v.getTag();
            if (!TextUtils.isEmpty(keyId)) {
                LinkUtils.openProduct(context, keyId);
            }
        }
    };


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
     * Does nothing when the tag is null or empty, so it is safe on views without a user id.
     */
    private View.OnClickListener faceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            if (id != null && !id.isEmpty()) {
                LinkUtils.openAccountCard(context, id);
            }
        }
    };


    /**
     * reviewClick always passes empty strings for toId and toName when replying to a top-level
     * comment.
     */
    public interface OnCommentAddListener {
        void onCommentClick(int position, String keyId, String toId, String toName, View anchor);
    }


    private OnCommentAddListener onCommentAddListener;

    public OnCommentAddListener getOnCommentAddListener() {
        return onCommentAddListener;
    }

    public void setOnCommentAddListener(OnCommentAddListener onCommentAddListener) {
        this.onCommentAddListener = onCommentAddListener;
    }


    private OnCommentDeleteListener onCommentDeleteListener;

    public OnCommentDeleteListener getOnCommentDeleteListener() {
        return onCommentDeleteListener;
    }

    public void setOnCommentDeleteListener(OnCommentDeleteListener onCommentDeleteListener) {
        this.onCommentDeleteListener = onCommentDeleteListener;
    }


    /**
     * Takes the position and key id from the holder tagged on the reply button, so the values
     * match the comment bound to that row at tap time.
     */
    private View.OnClickListener reviewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onCommentAddListener != null) {
                ViewHolder holder = (ViewHolder) v.getTag();
                onCommentAddListener.onCommentClick(holder.position, holder.item.getKeyId(), "", "", v);
            }
        }
    };

    /**
     * The parent's tag is the outer row's holder. A menu appears only for the current account's
     * own replies, and since it holds a single delete entry, any pick deletes. It returns true
     * even when no menu is shown, so the long press is always consumed.
     */
    private AdapterViewBase.OnItemLongClickListener subreviewLongClick = new AdapterViewBase.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterViewBase parent, View view, int position, long id) {
            final ViewHolder holder = (ViewHolder) parent.getTag();
            final Comment item = (Comment) parent.getItemAtPosition(position);
            if (item != null && item.getUserId().equals(currentAccountId)) {

                ArrayList<KeyValueItem> longClickMenuItems;
                longClickMenuItems = new ArrayList<>();
                longClickMenuItems.add(new KeyValueItem("delete", context.getString(R.string.menu_delete)));
                DialogEx.SelectBuilder builder = new DialogEx.SelectBuilder(context);
                builder.setTitle(context.getString(R.string.dialog_title_tips))
                        .setItems(longClickMenuItems, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                deleteSubComment(holder, item);
                            }
                        }).create().show();
            }
            return true;
        }
    };


    /**
     * Shows progress until the result arrives. On an accepted result, removeItem refreshes the
     * rows before the delete listener is told, so the listener sees the updated list.
     */
    private void deleteComment(final Comment item) {
        promptUtils.showProgress(true);
        CommentManager.getInstance().deleteCommentObservable(item.getKeyId()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx result) {
                promptUtils.showProgress(false);
                if (promptUtils.checkResult(result)) {
                    removeItem(item);
                    if (onCommentDeleteListener != null) {
                        onCommentDeleteListener.delete(item);
                    }
                }
            }
        });
    }

    /**
     * Takes the parent comment from the holder when the delete is picked, since the row may be
     * reused while the request runs. On success it removes the reply from that comment's sub list
     * and refreshes the rows.
     */
    private void deleteSubComment(final ViewHolder holder, final Comment item) {

        final Comment parentItem = holder.item;
        promptUtils.showProgress(true);
        CommentManager.getInstance().deleteCommentObservable(item.getKeyId()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx result) {
                promptUtils.showProgress(false);
                if (promptUtils.checkResult(result)) {
                    // Refreshing this outer adapter rebinds the rows, and each bind builds a new
                    // ReviewAdapter over the shortened sub list, or hides the nested list when the
                    // sub list is empty.
                    parentItem.getSubList().remove(item);
                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Called with the removed comment only after the server delete succeeded and the row was
     * removed.
     */
    public interface OnCommentDeleteListener {
        void delete(Comment item);
    }


}
