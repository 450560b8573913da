/*
 * Backs a member grid or list where group members come first and optional add and remove tiles
 * follow them. Positions below list.size() are members and the rest index into menus, and
 * getCount, getItem and getItemViewType all split on that boundary. setEditState, setShowNoTalking
 * and setMenus(boolean, boolean) rebuild the tiles and notify the view, which then redraws rows
 * through getView. In edit state, deletable members get a delete badge; otherwise muted members
 * can get a mute badge, and owners get a role label in either state.
 */
package com.valdevio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.util.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用途：显示组的成员
 */
public class GroupMemberAdapter extends BaseAdapter {
    /**
     * These values are what getItemViewType returns, so they must stay between 0 and
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MENU = 1;

    /**
     * 添加成员
     */
    public static final int MENU_KEY_ADD = 0;

    /**
     * 删除成员
     */
    public static final int MENU_KEY_DELETE = 1;

    private Context context;

    /**
     * 组的成员列表
     */
    private List<GroupMember> list;

    /**
     * 提供用户执行的功能 加和删除
     */
    private List<MenuItem> menus;

    /**
     * When true, getView shows the delete badge on deletable members and never the mute badge.
     */
    private boolean editState;

    /**
     * This is read only outside edit state: a member's mute badge appears when this flag and
     * isNoTalking() are both true.
     */
    private boolean showNoTalking = false;

    /**
     * 菜单
     */
    private MenuItem addMenu;

    /**
     * addMenu and removeMenu are built on first need and then reused, so getItem returns the same
     * objects after every rebuild.
     */
    private MenuItem removeMenu;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * These hold the last flags given to setMenus(boolean, boolean); comparing against them lets
     * calls with unchanged values skip the rebuild and redraw.
     */
    private boolean add = false;
    private boolean remove = false;

    /**
     * Display options are cached by default icon resource id, so each distinct default icon builds
     * its options once.
     */
    private HashMap<Integer, DisplayImageOptions> iconOpts;

    public GroupMemberAdapter(Context context, List<GroupMember> list) {
        this.context = context;
        this.list = list;
        // The list is kept by reference, so removeById also edits the caller's list; null becomes
        // an empty list so size() never fails.
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        // menus starts empty, so no tiles show until setMenus(boolean, boolean) turns one on.
        this.menus = new ArrayList<>();

        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        iconOpts = new HashMap<>();
    }

    public void setEditState(boolean value) {
        editState = value;
        // Rebuilding the menus ends in notifyDataSetChanged, which is what makes the new state
        // visible.
        setMenus();
    }

    public void setShowNoTalking(boolean value) {
        showNoTalking = value;
        setMenus();
    }

    /**
     * 设置是否有添加和删除
     * @param canAdd 是否可以添加
     * @param canRemove 是否可以移除
     */
    public void setMenus(boolean canAdd, boolean canRemove) {
        // For example, calling (true, false) twice does nothing the second time; switching to
        // (true, true) rebuilds the tiles and adds the remove tile after the add tile.
        if (this.add != canAdd || this.remove != canRemove) {
            this.add = canAdd;
            this.remove = canRemove;
            setMenus();
        }
    }

    /**
     * 设置菜单
     */
    private void setMenus() {
        // Clearing first keeps the order add, then remove, with no duplicates on every rebuild.
        menus.clear();
        if (add) {
            if (addMenu == null) {
                addMenu = new MenuItem(MENU_KEY_ADD, R.drawable.addpicture, "", "");
            }
            menus.add(addMenu);
        }

        if (remove) {
            if (removeMenu == null) {
                removeMenu = new MenuItem(MENU_KEY_DELETE, R.drawable.subpicture, "", "");
            }
            menus.add(removeMenu);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 members, positions 0 to 2 are TYPE_ITEM and positions 3 and 4 are TYPE_MENU.
        return position < list.size() ? TYPE_ITEM : TYPE_MENU;
    }

    public List<GroupMember> getList() {
        return list;
    }

    /**
     * 更新数据
     * @param list
     */
    public void updateList(List<GroupMember> list){
        this.list = list;
        if(this.list == null){
            this.list = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * 根据用户id进行删除
     * @param userId
     */
    public void removeById(String userId){
        if(userId == null || userId.isEmpty()){
            return;
        }
        // Only the first member with a matching id is removed, and the loop stops there; if
        // nothing matches, nothing is redrawn.
        for(int i=0;i<list.size();i++){
            if(userId.equals(list.get(i).getUserId())){
                list.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 获取是否处于编辑状态
     * @return
     */
    public boolean isEditState() {
        return editState;
    }

    @Override
    public int getCount() {
        // With 3 members and both tiles on, the count is 5.
        return list.size() + menus.size();
    }

    @Override
    public Object getItem(int position) {
        // With 3 members and both tiles on, position 4 maps to menus.get(1), the remove tile.
        return position < list.size() ? list.get(position) : menus.get(position - list.size());
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after removeById or updateList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.group_item_member, null, false);
            holder.title = (TextView) convertView
                    .findViewById(R.id.item_text);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.item_icon);
            holder.topIcon = (ImageView) convertView
                    .findViewById(R.id.top_icon);
            holder.tv_topTips = (TextView) convertView
                    .findViewById(R.id.top_tips);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object sitem = getItem(position);
        if(sitem instanceof GroupMember){
            GroupMember item = (GroupMember) sitem;
            holder.title.setText(item.getShowName());
            this.imageLoader.displayImage(item.getIcon(), holder.icon, getIconOpt(item.getDefaultIcon(), 0));
            if (this.editState) {
                holder.topIcon.setImageResource(R.drawable.deletetips);
                if (item.deleteable()) {
                    holder.topIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.topIcon.setVisibility(View.GONE);
                }
            } else {
                // The badge is hidden first because a recycled view may still show one from an
                // earlier row.
                holder.topIcon.setVisibility(View.GONE);

                if(this.showNoTalking && item.isNoTalking()){
                    holder.topIcon.setImageResource(R.drawable.icon_no_tacking);
                    holder.topIcon.setVisibility(View.VISIBLE);
                }
            }
            // Putting the constant first keeps the check false when getRole() returns null.
            if ("Owner".equals(item.getRole())) {
                holder.tv_topTips.setVisibility(View.VISIBLE);
                holder.tv_topTips.setText(R.string.role_group_owner);
            } else {
                holder.tv_topTips.setVisibility(View.GONE);
            }
        } else {
            // Any position past the members holds a MenuItem, and its getIcon() value is used as a
            // drawable resource id.
            MenuItem menu = (MenuItem) sitem;
            holder.icon.setImageResource(menu.getIcon());
            holder.title.setText("");
            holder.topIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        ImageView icon;
        ImageView topIcon;
        TextView  tv_topTips;
    }

    /**
     * The key serves as both default image ids, and roundRadix is always 0 from getView.
     */
    private DisplayImageOptions getIconOpt(int key, int roundRadix) {
        DisplayImageOptions opt = iconOpts.get(key);
        if (opt == null) {
            opt = ImageLoadUtils.getDisplayImageOpt(key, key, roundRadix, true);
            iconOpts.put(key, opt);
        }
        return opt;
    }
    
}
