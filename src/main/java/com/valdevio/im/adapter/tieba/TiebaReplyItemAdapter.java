/*
 * Feeds a list view with the replies to a post, optionally headed by the post itself. When a main
 * Social is set, it takes position 0 and every reply moves down by one; getCount, getItem,
 * getItemViewType and the click listeners all account for this. Each reply row holds a
 * TiebaSubItemView and a nested list of its sub-comments, driven by that row's own
 * TiebaCommentAdapter. Shared click listeners read the row position from a view tag set in
 * getView, and they report deletes, comment requests and expansion through OnActionListener.
 * Deleting a sub-comment is confirmed by the user, sent through SocialManager, and applied to the
 * nested list only on a successful result.
 */
package com.valdevio.im.adapter.tieba;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.PromptUtils;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.PictureWatchManager;
import com.valdevio.im.widget.tieba.TiebaItemView;
import com.valdevio.im.widget.tieba.TiebaSubItemView;
import com.valdevio.im.widget.tieba.VoicePlayManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class TiebaReplyItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Social> items;
    private ImageLoader imageLoader;
    private DisplayImageOptions userOpt;
    private DisplayImageOptions picOpt;
    private DateUtils dateUtils;
    private Context mContext;
    /**
     * Upper bound on sub-comments that the more link expands inline. Once a reply already shows
     * this many, a further tap asks the listener to add a comment instead.
     */
    private int replyShowMaxCount = 10;
    private VoicePlayManager voicePlayManager;
    private PromptUtils promptUtils;
    /**
     * When non-null, this post is the header row at position 0, and a reply's index in items is
     * its adapter position minus one.
     */
    private Social mainSocial;
    private PictureWatchManager pictureWatchManager;
    private String currentUserId;

    /**
     * Records every reply-row holder ever inflated, so destroy can release each TiebaSubItemView,
     * including rows that are off screen.
     */
    private ArrayList<ViewHolder> viewHolderList;

    /**
     * View type ids must stay within 0 to TYPE_COUNT minus one, because BaseAdapter recycling keys
     * its view pools on them.
     */
    private static final int TYPE_MAIN = 0;
    private static final int TYPE_IITEM = 1;
    private static final int TYPE_COUNT = 2;
    private OnActionListener onActionListener;

    /**
     * 创建一个社区回复列表适配器
     *
     * @param context       上下文
     * @param data          回复数据列表
     * @param voiceManager  语音管理器
     */
    public TiebaReplyItemAdapter(Context context, List<Social> data, VoicePlayManager voiceManager) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so the add methods also change that list. A null
        // list is replaced with an empty one, so later size and add calls never see null.
        if (data != null) {
            this.items = data;
        } else {
            this.items = new ArrayList<>();
        }

        this.imageLoader = ImageLoader.getInstance();
        this.picOpt = ImageLoadUtils.getPicIconOpt();
        this.userOpt = ImageLoadUtils.getUserOpt();

        this.dateUtils = new DateUtils(context);

        this.viewHolderList = new ArrayList<>();

        this.voicePlayManager = voiceManager;

        this.promptUtils = new PromptUtils(context);
    }

    /**
     * 创建一个社区回复列表适配器
     *
     * @param context       上下文
     * @param data          回复数据列表
     */
    public TiebaReplyItemAdapter(Context context, List<Social> data) {
        // Without a voice manager, every reply row receives null from setVoicePlayManager.
        this(context, data, null);
    }

    public void addItems(List<Social> data) {
        if (data != null && !data.isEmpty()) {
            this.items.addAll(data);
            TiebaReplyItemAdapter.this.notifyDataSetChanged();
        }
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void add(Social item) {
        if (item != null) {
            this.items.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Counts only the replies and leaves out the header row that getCount adds.
     */
    public int getitemCount() {
        return this.items.size();
    }

    @Override
    public int getCount() {
        // For example, three replies plus a main post give a count of 4; three replies alone give
        // 3.
        if (this.mainSocial == null) {
            return this.items.size();
        } else {
            return this.items.size() + 1;
        }
    }

    @Override
    public Social getItem(int i) {
        // With a header, position 0 returns the main post and position 3 returns items.get(2);
        // without a header, positions map straight to items.
        if (this.mainSocial == null) {
            return this.items.get(i);
        } else {
            if (i > 0) {
                return this.items.get(i - 1);
            } else {
                return this.mainSocial;
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.mainSocial != null && position == 0) {
            return TYPE_MAIN;
        } else {
            return TYPE_IITEM;
        }
    }

    public void setItems(List<Social> list) {
        // Like the constructor, this keeps the given list by reference and turns null into an
        // empty list before refreshing.
        this.items = list;
        if (this.items == null) {
            this.items = new ArrayList<Social>();
        }
        notifyDataSetChanged();
    }

    /**
     * Only one header row exists, so its view is kept here and rebound directly instead of through
     * a holder.
     */
    private TiebaItemView mainView;

    private TiebaItemView.OnActionListener onMainItemDelete = new TiebaItemView.OnActionListener() {
        @Override
        public void onDelete() {
            if (onActionListener != null) {
                // The header always reports position 0, because it is only shown at that position.
                onActionListener.onDelete(0, mainSocial);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        ViewHolder holder;
        if (type == TYPE_IITEM) {
            if (convertView == null) {
                holder = new ViewHolder();
                this.viewHolderList.add(holder);
                convertView = inflater.inflate(R.layout.list_item_tieba_reply, null);
                holder.tiv_item = (TiebaSubItemView) convertView.findViewById(R.id.list_item_social);
                holder.tiv_item.setVoicePlayManager(voicePlayManager);
                holder.tiv_item.setPictureWatchManager(pictureWatchManager);
                holder.tiv_item.setOnCommentClickListener(onCommentClick);
                holder.v_replyBlock = convertView.findViewById(R.id.list_item_reply_block);
                holder.lv_reply = (InScrollListView) convertView.findViewById(R.id.list_item_reply);
                holder.lv_reply.setAutoRelease(false);
                holder.lv_reply.setOnItemClickListener(onReplyClick);
                // Each row gets its own comment adapter, created once. On every bind it is
                // refilled with the current reply's sub-list, because a recycled row may now show
                // a different reply.
                holder.replyAdapter = new TiebaCommentAdapter(this.mContext, new SocialList());
                holder.replyAdapter.setPictureWatchManager(pictureWatchManager);
                holder.replyAdapter.setOnActionListener(onCommonDelete);
                holder.lv_reply.setAdapter(holder.replyAdapter);
                holder.tv_more = (TextView) convertView.findViewById(R.id.list_item_reply_more);
                holder.tv_more.setOnClickListener(onReplyMoreClick);
                holder.tiv_item.setOnDeleteListener(onDeleteClick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Social item = getItem(position);
            // The whole sub-comment block is hidden when the reply has no sub-list or an empty
            // one.
            if (item.getSubList() != null && !item.getSubList().isEmpty()) {
                holder.v_replyBlock.setVisibility(View.VISIBLE);
                holder.replyAdapter.setShowMaxCount(item.getShowCount());
                holder.replyAdapter.setItems(item.getSubList());
                // For example, a subCount of 15 and a showCount of 3 show the more link with 12
                // remaining. Its tag holds the row position for onReplyMoreClick.
                if (item.getSubCount() > item.getShowCount()) {
                    holder.tv_more.setVisibility(View.VISIBLE);
                    holder.tv_more.setText(mContext.getString(R.string.org_social_reply_more, item.getSubCount() - item.getShowCount()));
                    holder.tv_more.setTag(position);
                } else {
                    holder.tv_more.setVisibility(View.GONE);
                }
            } else {
                holder.v_replyBlock.setVisibility(View.GONE);
            }

            holder.tiv_item.setData(item);
            // The position tag lets the shared delete and comment listeners find the clicked
            // reply. The tag already includes the header offset, which getItem removes.
            holder.tiv_item.setTag(position);
        } else {
            // A recycled header view is not set up again; new data always goes to the stored
            // mainView.
            if (convertView == null) {
                this.mainView = new TiebaItemView(this.mContext);
                this.mainView.setBackgroundResource(R.color.white);
                this.mainView.setShowComment(false);
                this.mainView.setShowDividing(true);
                this.mainView.setOnActionListener(this.onMainItemDelete);
                convertView = this.mainView;
            }

            Social item = getItem(position);
            this.mainView.setData(item);
        }
        return convertView;
    }

    private final class ViewHolder {
        InScrollListView lv_reply;
        TextView tv_more;
        View v_replyBlock;
        TiebaSubItemView tiv_item;
        TiebaCommentAdapter replyAdapter;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    // 删除
    private View.OnClickListener onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must be the adapter position set in getView; getItem maps it back to the
            // header or a reply.
            int position = (Integer) view.getTag();
            Social item = getItem(position);
            if (item != null) {
                if (onActionListener != null) {
                    onActionListener.onDelete(position, item);
                }
            }
        }
    };

    private View.OnClickListener onCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            Social item = getItem(position);
            if (item != null) {
                if (onActionListener != null) {
                    // Asks the listener to add a comment to this reply, passing empty strings for
                    // both name arguments.
                    onActionListener.onCommentAdd(position, item.getKeyId(), "", "", view);
                }
            }
        }
    };


    //回复更多
    private View.OnClickListener onReplyMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            Social item = getItem(position);
            if (item != null) {
                // For example, with a limit of 10, a showCount of 3 and 14 sub-comments, showCount
                // becomes 14 and is clamped to 10, and the list refreshes. The next tap finds 10
                // >= 10 and calls onCommentAdd instead. When showCount already equals the sub-list
                // size but is below 10, nothing happens.
                if (item.getShowCount() >= replyShowMaxCount) {
                    if (onActionListener != null) {
                        onActionListener.onCommentAdd(position, item.getKeyId(), "", "", view);
                    }
                } else {
                    if (item.getShowCount() < item.getSubList().size()) {
                        item.setShowCount(item.getSubList().size());
                        if (item.getShowCount() > replyShowMaxCount) {
                            item.setShowCount(replyShowMaxCount);
                        }
                        TiebaReplyItemAdapter.this.notifyDataSetChanged();

                        if (onActionListener != null) {
                            // Called after expanding, so the listener may load more sub-comments
                            // than the local sub-list holds.
                            onActionListener.onCommentMore(position, item);
                        }
                    }
                }
            }
        }
    };

    private TiebaCommentAdapter.OnActionListener onCommonDelete = new TiebaCommentAdapter.OnActionListener() {
        @Override
        public void onDelete(int position, final Social item, final TiebaCommentAdapter adapter) {
            // Deletion takes two steps: the user confirms, and then a progress indicator shows
            // while the server call runs.
            promptUtils.showConfirm(mContext.getString(R.string.tips_social_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    promptUtils.showProgress(true);
                    SocialManager.getInstance(mContext).deleteObservable(item.getKeyId())
                            .subscribe(new Action1<ResultEx>() {
                                @Override
                                public void call(ResultEx resultEx) {
                                    promptUtils.showProgress(false);
                                    // Only a result accepted by checkResult removes the comment
                                    // from the nested adapter. Otherwise the list stays unchanged
                                    // and the progress indicator is only hidden.
                                    if (promptUtils.checkResult(resultEx)) {
                                        adapter.remove(item);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }
            });
        }
    };

    private AdapterViewBase.OnItemClickListener onReplyClick = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View v, int positon, long pid) {
            Social item = (Social) parent.getItemAtPosition(positon);
            int parentPosition = 0;
            // Finds the parent reply by matching the clicked sub-comment's target id against each
            // reply's key id. If no reply matches, the index stays 0.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getKeyId().equals(item.getToId())) {
                    parentPosition = i;
                    break;
                }
            }

            // Adds the header offset, so the reported position is an adapter position rather than
            // an index into items.
            if (mainSocial != null) {
                parentPosition += 1;
            }

            if (item != null) {
                if (onActionListener != null) {
                    // The clicked sub-comment's topic id is passed as the target, with the clicked
                    // view.
                    onActionListener.onCommentAdd(parentPosition, item.getFromTopic(), "", "", v);
                }
            }
        }
    };

    public Social getMainSocial() {
        return mainSocial;
    }

    public void setMainSocial(Social mainSocial) {
        // Setting or clearing the main post changes the count and moves every reply by one
        // position, hence the refresh.
        this.mainSocial = mainSocial;
        notifyDataSetChanged();
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public PictureWatchManager getPictureWatchManager() {
        return pictureWatchManager;
    }

    public void setPictureWatchManager(PictureWatchManager pictureWatchManager) {
        this.pictureWatchManager = pictureWatchManager;
    }

    /**
     * Appends a new top-level reply at the end, the same as add.
     */
    public void addComment(Social item) {
        if (item != null) {
            this.items.add(item);
            notifyDataSetChanged();
        }
    }

    public void addSubComment(Social item) {
        if (item != null) {
            for (Social sitem : this.items) {
                // Matches the target id against each reply's key id and appends to the first
                // match only. If nothing matches, the comment is not added.
                if (item.getToId().equals(sitem.getKeyId())) {
                    sitem.getSubList().add(item);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Call this when the list is finished with. It releases every reply row inflated so far, plus
     * the header view if one was created.
     */
    public void destroy() {
        for (ViewHolder item : viewHolderList) {
            item.tiv_item.destroy();
        }
        if (this.mainView != null) {
            this.mainView.destroy();
        }
    }

    /**
     * Positions passed to this interface are adapter positions, where 0 is the header when one is
     * set. onCommentAdd also receives the target id and the clicked view.
     */
    public interface OnActionListener {
        void onDelete(int position, Social item);

        void onCommentAdd(int position, String toId, String toName, String userName, View view);

        void onCommentMore(int position, Social item);

        void onCommentDelete(String id, Object tag);


    }


}
