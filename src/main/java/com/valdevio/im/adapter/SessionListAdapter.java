/*
 * Shows the chat session list, with one row per ImSession: last message time, text with emoticons,
 * an unread badge and a pinned background. Rows for fixed system accounts take their title and
 * icon from resources. User and group rows start blank, and they, like organization rows, hand the
 * row view and account id to the matching DataLoaderManger. The loader's callbacks return the
 * loaded entity together with that view. The three OnLoadListener fields then read the ViewHolder
 * from the view's tag and fill in the name and avatar. updateList swaps the whole session list,
 * and the account and group load callbacks redraw every row.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.list.ImSessionList;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.util.onLoadGroupListener;
import com.lantavel.view.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 聊天会话列表适配器
 */
public class SessionListAdapter extends BaseAdapter implements onLoadAccountListener, onLoadGroupListener {
    /**
     * Never null: both the constructor and updateList replace null with an empty list.
     */
    private ImSessionList items ;
    private Context context ;
    private LayoutInflater inflater ;
    private DateUtils dateUtils ;
    /**
     * Background colors are resolved once in the constructor: topColor for pinned sessions,
     * normalColor for the rest.
     */
    private int topColor ;
    private int normalColor  ;


    private DisplayImageOptions userIconOpt;// 用户默认图标
    private DisplayImageOptions groupIconOpt;// 组默认图标
    private DisplayImageOptions orgIconOpt;// 机构默认图标
    private ImageLoader imageLoader ;
    /**
     * Loaders are taken from the managers' singletons when the adapter is built; getView passes
     * each one the row view so its callback can fill that row.
     */
    private DataLoaderManger accountManager = ImAccountManager.getInstance().getDataLoaderManger();
    private DataLoaderManger groupManager = ImGroupManager.getInstance().getDataLoaderManger();
    private DataLoaderManger orgManager = ImOrganizationManager.getInstance().getDataLoaderManger();

    public SessionListAdapter(Context context, ImSessionList items) {
        // A null list is swapped for an empty one before it is stored.
        if (items == null) {
            items = new ImSessionList();
        }
        this.imageLoader = ImageLoader.getInstance();
        this.userIconOpt = ImageLoadUtils.getUserOpt(); // 初始化图片配置。
        this.groupIconOpt = ImageLoadUtils.getGroupOpt();
        this.orgIconOpt = ImageLoadUtils.getOrgOpt();
        dateUtils = DateUtils.getInstance(context);
        this.items = items ;
        this.context = context ;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.topColor = context.getResources().getColor(R.color.session_top_bg);
        this.normalColor = context.getResources().getColor(R.color.white);
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws; passing null empties the list.
     */
    public void updateList(ImSessionList items) {
        if (items == null) {
            items = new ImSessionList();
        }

        this.items = items ;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public ImSession getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        //convertView为null的时候初始化convertView。
        ViewHolder holder ;
        if ((convertView == null)) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_session, null, false);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.content = (EmojiconTextView) convertView.findViewById(R.id.list_item_text);
            holder.date = (TextView) convertView.findViewById(R.id.list_item_date);
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.count = (TextView) convertView.findViewById(R.id.list_item_count);
            holder.v_bg = convertView.findViewById(R.id.list_item_bg);
            holder.iv_mark = (ImageView) convertView.findViewById(R.id.list_item_mark);

            // The load listeners read this holder back through v.getTag, so every row view must
            // carry it before loadData is called.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImSession item = getItem(position);

        // Hidden on every bind because only the group listener shows it, and a recycled row may
        // still have it visible.
        holder.iv_mark.setVisibility(View.GONE); // 先隐藏
        holder.date.setText(dateUtils.getShowShortTime(item.getLastDate()));
        holder.content.setEmojiText(item.getContent());

        // Pinned sessions get topColor and the rest white; both branches run so recycled rows lose
        // the old color.
        if (item.isTop()) {
            holder.v_bg.setBackgroundColor(this.topColor);
        } else {
            holder.v_bg.setBackgroundColor(this.normalColor);
        }

        // e.g. 3 unread messages show a badge reading "3"; 0 or less hides the badge.
        if (item.getMessageCount() > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(item.getMessageCount()));
        } else {
            holder.count.setVisibility(View.GONE);
        }

        // 系统类型会话
        if (item.getAccountType() == ImSession.ACCOUNTTYPE_STATIC) {
            // System sessions are matched by a fixed id string; a switch on String compares with
            // equals, so getAccountId must not be null here.
            switch (item.getAccountId()) {
                // 群组回执消息
                case "00000000003":
                    holder.title.setText(R.string.title_activity_group_record_list);
                    holder.icon.setImageResource(R.drawable.icon_groups_session);
                    break;

                // 新的朋友
                case "00000000002":
                    holder.title.setText(R.string.title_activity_new_friend_manager);
                    holder.icon.setImageResource(R.drawable.icon_newfriends_session);
                    break;

                // 机构回执
                case "00000000004":
                    holder.title.setText(R.string.session_organization_record);
                    holder.icon.setImageResource(R.drawable.icon_org_session);
                    break;

                // 助手消息记录
                case "00000000005":
                    holder.title.setText(R.string.title_activity_msg_record_list);
                    holder.icon.setImageResource(R.drawable.icon_helper);
                    break;

            }
        } else { // 用户类型
            switch (item.getAccountType()) {
                case ImSession.ACCOUNTTYPE_USER:
                    // Title and avatar are reset before loading, so a recycled row does not keep
                    // the previous session's name while the account loads; the null uri makes the
                    // loader show the userIconOpt fallback.
                    holder.title.setText("");
                    this.imageLoader.displayImage(null, holder.icon, userIconOpt);
                    // convertView goes to the loader so the listener can find this row's
                    // ViewHolder when the entity arrives at onStart, onLoaded or onError.
                    accountManager.loadData(convertView, item.getAccountId(), onAccountListener);
                    break;

                case ImSession.ACCOUNTTYPE_GROUP:
                    holder.title.setText("");
                    this.imageLoader.displayImage(null, holder.icon, groupIconOpt);
                    groupManager.loadData(convertView, item.getAccountId(), onGroupListener);
                    break;

                case ImSession.ACCOUNTTYPE_ORGANIZATION:
                    // The title and icon for this case are filled only by onOrgListener.
                    orgManager.loadData(convertView, item.getAccountId(), onOrgListener);
                    break ;

                // Any other account type uses the title and image url stored on the session
                // itself.
                default: // 默认为个人
                    holder.title.setText(item.getTitle());
                    this.imageLoader.displayImage(item.getUrl(), holder.icon, userIconOpt);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Fills organization rows. All three callbacks share setupHolder, so whichever one carries a
     * non-null entity updates the row, and a null entity or view leaves it untouched.
     */
    private OnLoadListener onOrgListener = new OnLoadListener() {
        private void setupHolder(View v, Object tag) {
            // The tag must be an ImOrganization; orgManager is the only loader given this
            // listener.
            ImOrganization entity = (ImOrganization)tag;
            if (entity != null && v != null) {
                ViewHolder vh = (ViewHolder)v.getTag();
                vh.title.setText(entity.getShowName());
                imageLoader.displayImage(entity.getHead150(), vh.icon, orgIconOpt);
            }
        }

        @Override
        public void onStart(View v, Object tag) {
            setupHolder(v, tag);
        }

        @Override
        public void onLoaded(View v, Object tag) {
            setupHolder(v, tag);
        }

        @Override
        public void onError(View v, Object tag) {
            setupHolder(v, tag);
        }

    };

    /**
     * Fills group rows with name and avatar; the inner-group mark is shown only when the group has
     * a non-empty organ id.
     */
    private OnLoadListener onGroupListener = new OnLoadListener() {
        private void setupHolder(View v, Object tag) {
            ImGroup entity = (ImGroup)tag;
            if (entity != null && v != null) {
                ViewHolder vh = (ViewHolder) v.getTag();
                vh.title.setText(entity.getName());

                if (TextUtils.isEmpty(entity.getOrganId())) {
                    vh.iv_mark.setVisibility(View.GONE);
                } else {
                    vh.iv_mark.setVisibility(View.VISIBLE);
                }

                imageLoader.displayImage(entity.getHead150(), vh.icon, groupIconOpt);
            }
        }

        @Override
        public void onStart(View v, Object tag) {
            setupHolder(v, tag);
        }

        @Override
        public void onLoaded(View v, Object tag) {
            setupHolder(v, tag);
        }

        @Override
        public void onError(View v, Object tag) {
            setupHolder(v, tag);
        }
    };

    /**
     * Fills user rows with the account's name and avatar, falling back to the userIconOpt options
     * for the image.
     */
    private OnLoadListener onAccountListener = new OnLoadListener() {
        private void setupHolder(View v, Object tag) {
            ImAccount entity = (ImAccount)tag;
            if (entity != null && v != null) {
                ViewHolder vh = (ViewHolder) v.getTag();
                vh.title.setText(entity.getName());

                imageLoader.displayImage(entity.getHead150(), vh.icon, userIconOpt);
            }
        }

        @Override
        public void onStart(View v, Object tag) {
            setupHolder(v, tag);
        }

        @Override
        public void onLoaded(View v, Object tag) {
            setupHolder(v, tag);
        }

        @Override
        public void onError(View v, Object tag) {
            setupHolder(v, tag);
        }
    };

    /**
     * 用户信息被加载完成
     *
     * @param entity
     */
    @Override
    public void onLoad(ImAccount entity) {
        // Redraws every row, which also calls the loaders again for the visible user and group
        // rows.
        this.notifyDataSetChanged();
    }

    /**
     * 群组信息被加载完成
     *
     * @param group
     */
    @Override
    public void onLoadGroup(ImGroup group) {
        // Like onLoad, this redraws all rows so that the group name and avatar appear.
        this.notifyDataSetChanged();
    }

    /**
     * Built once per row view and stored as its tag; getView and all three load listeners read it
     * from there.
     */
    private static class ViewHolder {
        TextView title ;
        EmojiconTextView content ;
        TextView date ;
        ImageView icon ;
        TextView count ; // 未读消息
        View v_bg ; // 背景
        ImageView iv_mark ; // 内部组标示
    }
}
