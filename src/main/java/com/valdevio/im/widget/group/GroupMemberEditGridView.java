/*
 * A grid of group members that can also show add and remove menu cells for editing a member list.
 * The view owns a GroupMemberList and hands it to a GroupMemberAdapter; every change to the list,
 * from setList, addAll or a confirmed delete, is followed by setupButton, which decides which menu
 * cells the adapter shows. Item clicks go through onItemClickListener. A menu cell either starts
 * an add through OnActionListener.onAdd or switches delete mode on or off. A member cell either
 * asks OnActionListener.onDelete for permission to remove it or opens that member's account card.
 * Callers set setMenu and setMaxCount before the menus reflect them.
 */
package com.valdevio.im.widget.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.adapter.GroupMemberAdapter;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.GroupMemberList;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollGridView;

public class GroupMemberEditGridView extends InScrollGridView {
    /**
     * Built once in init from the same list instance and re-pointed through updateList whenever
     * the list is replaced.
     */
    private GroupMemberAdapter adapter;
    private GroupMemberList list;
    private Context mContext;
    /**
     * A negative value means no upper limit on members when deciding whether to show the add cell.
     */
    private int maxCount = -1;
    /**
     * Only setMenu sets this, and only to true, so once any menu has been requested the grid stays
     * editable.
     */
    private boolean editable = false;
    private OnActionListener onActionListener;
    private boolean showAdd = false;
    private boolean showRemove = false;

    /**
     * Goes straight to the adapter and does not call setupButton, so the add and remove cells are
     * not recomputed here.
     */
    public void removeById(String accountId) {
        adapter.removeById(accountId);
    }

    public interface OnActionListener {
        /**
         * Return true to let the grid remove the member from its list; false leaves the list
         * untouched.
         */
        public boolean onDelete(GroupMember entity);

        public void onAdd();
    }


    public GroupMemberEditGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public GroupMemberEditGridView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Runs from both constructors, so the adapter and click listener exist before any public
     * setter can be called.
     */
    private void init() {
        list = new GroupMemberList();
        adapter = new GroupMemberAdapter(mContext, list);
        setAdapter(adapter);
        setOnItemClickListener(onItemClickListener);
    }

    /**
     * Recomputes which menu cells the adapter shows from the flags, maxCount and the current list.
     * It must run after each list change so the add and remove cells match the member count.
     */
    private void setupButton() {
        if (editable) {
            int editableItemCount = getEditableItemCount();
            // Leaves delete mode once no deletable member remains, so the grid cannot stay in a
            // mode with nothing left to delete.
            if (adapter.isEditState() && editableItemCount == 0) {
                adapter.setEditState(false);
            }

            boolean addmenu = false;
            boolean removemenu = false;

            if (showAdd) {
                // With maxCount 5, a list of 4 shows the add cell and a list of 5 hides it; with
                // maxCount -1 it is always shown.
                if (maxCount < 0) {
                    addmenu = true;
                } else if (list.size() < maxCount) {
                    addmenu = true;
                }
            }

            // The remove cell appears only when at least one member reports deleteable().
            if (showRemove && editableItemCount > 0) {
                removemenu = true;
            }

            adapter.setMenus(addmenu, removemenu);

        } else {
            // A grid that was never made editable shows no menu cells at all.
            adapter.setMenus(false, false);
        }
    }

    /**
     * Counts members whose deleteable() is true; setupButton uses the count both to show the
     * remove cell and to leave delete mode.
     */
    private int getEditableItemCount() {
        int count = 0;
        for (GroupMember item : list) {
            if (item.deleteable()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null argument is replaced by an empty list, so the list field is never null after this
     * call.
     */
    public void setList(GroupMemberList glist) {
        if (glist != null) {
            this.list = glist;
        } else {
            this.list = new GroupMemberList();
        }
        adapter.updateList(list);
        setupButton();
    }

    /**
     * Null or empty input returns without touching the list or the adapter.
     */
    public void addAll(GroupMemberList glist) {
        if (glist != null && !glist.isEmpty()) {
            list.addAll(glist);
            setupButton();
            adapter.updateList(list);
        }
    }

    public GroupMemberList getList() {
        return list;
    }

    /**
     * Counts members only; menu cells held by the adapter are not included.
     */
    public int getCount() {
        return list.size();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Passing false for both leaves editable unchanged and only clears the two show flags before
     * recomputing the menus.
     */
    public void setMenu(boolean add, boolean remove) {
        this.showAdd = add;
        this.showRemove = remove;
        if (add || remove) {
            editable = true;
        }
        setupButton();
    }

    public void setShowNoTalking(boolean value) {
        adapter.setShowNoTalking(value);
    }

    /**
     * Positions come from the adapter, so a click can land on either a MenuItem cell or a
     * GroupMember cell.
     */
    private AdapterViewBase.OnItemClickListener onItemClickListener = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase adapterViewBase, View view, int position, long l) {

            Object item = adapter.getItem(position);
        /*
        如果是菜单，就做响应的动作和状态改变
        如果不是菜单，就判断当前状态
            当前状态不是编辑，就打开人名片
            当前状态是编辑，就删除
         */

            if (item instanceof MenuItem) {
                MenuItem menu = (MenuItem) item;
                // Adding first drops delete mode, then lets the listener handle the actual add.
                if (menu.getKey() == GroupMemberAdapter.MENU_KEY_ADD) {
                    // 执行回调处理
                    adapter.setEditState(false);
                    if (onActionListener != null) {
                        onActionListener.onAdd();
                    }
                } else {
                    // Any menu key other than add toggles delete mode.
                    adapter.setEditState(!adapter.isEditState());
                }

            } else {
                if (adapter.isEditState()) {
                    // In delete mode the member is removed only when a listener exists and its
                    // onDelete returns true; afterwards the menus are recomputed, which may also
                    // end delete mode, before the adapter redraws.
                    GroupMember entity = (GroupMember) item;
                    // 执行回调处理
                    if (onActionListener != null && onActionListener.onDelete(entity)) {
                        list.remove(entity);
                        setupButton();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Outside delete mode a tap on a member opens that member's account card by
                    // user id.
                    GroupMember entity = (GroupMember) item;
                    if (entity != null) {
                        LinkUtils.openAccountCard(getContext(), entity.getUserId());
                    }
                }
            }
        }
    };
}
