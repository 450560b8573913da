/*
 * Shows attachments in a grid that doubles as an editor. The adapter mixes Attachment items with
 * menu items, and setupButton decides which menus exist from editable, maxCount and the list size.
 * It runs after every change to the list or to editable. Tapping the add menu calls the listener's
 * onAdd, and tapping the other menu toggles edit state. In edit state, tapping an attachment
 * deletes it only if the listener's onDelete returns true. Outside edit state, the tap opens
 * PreviewActivity with the file and all URLs.
 */
package com.valdevio.im.widget.attachment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.adapter.AttachmentAdapter;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollGridView;

/**
 * 用于编辑和显示图片等附件的双用view
 */

public class AttachmentEditGridView extends InScrollGridView {
    private Context mContext;

    private AttachmentList list;

    /**
     * A negative value means no limit; the add menu then always shows while editable.
     */
    private int maxCount = -1;
    private boolean editable = false;
    private AttachmentAdapter adapter;
    private OnActionListener onActionListener;
    public AttachmentEditGridView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AttachmentEditGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init()
    {
        list = new AttachmentList();

        adapter = new AttachmentAdapter(mContext, list);
        setAdapter(adapter);
        setOnItemClickListener(onItemClickListener);
    }

    /**
     * For example, with maxCount 3 and 3 items only the remove menu shows, and with 0 items only
     * the add menu shows.
     */
    private void setupButton() {
        if (editable) {
            // Leaves edit state once the last attachment is gone, because no remove menu is left
            // to toggle it back.
            if (adapter.isEditState() && list.size() == 0) {
                adapter.setEditState(false);
            }

            boolean addmenu = false;
            boolean removemenu = false;
            if (maxCount < 0 || list.size() < maxCount) {
                addmenu = true;
            }
            if (list.size() > 0) {
                removemenu = true;
            }

            adapter.setMenus(addmenu, removemenu);
        } else {
            adapter.setMenus(false, false);
        }
    }


    /**
     * Keeps the caller's list object, so later deletions remove from it too.
     */
    public void setList(AttachmentList attachments)
    {
        if(attachments!=null)
        {
            list = attachments;
        }
        else
        {
            list = new AttachmentList();
        }
        adapter.updateList(list);
        setupButton();
    }

    public void addAll(AttachmentList list)
    {
        // A null or empty argument changes nothing and skips the adapter update.
        if(list!=null && !list.isEmpty())
        {
            this.list.addAll(list);
            setupButton();
            adapter.updateList(this.list);
        }
    }

    public AttachmentList getList() {
        return list;
    }

    /**
     * Counts attachments only, not the menu entries the adapter also returns from getItem.
     */
    public int getCount() {
        return list.size();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        setupButton();
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        // Menus are not recomputed here; the new limit shows at the next setList, addAll, delete
        // or setEditable.
        this.maxCount = maxCount;
    }

    private AdapterViewBase.OnItemClickListener onItemClickListener = new AdapterViewBase.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterViewBase parent, View v, int position, long pid) {
            Object object = adapter.getItem(position);
            if(object instanceof MenuItem)
            {
                MenuItem menuItem = (MenuItem)object;
                if(menuItem.getKey()==AttachmentAdapter.MENU_KEY_ADD) // 添加菜单
                {
                    if(onActionListener!=null)
                    {
                        // Edit state is cleared before onAdd; with no listener the add tap does
                        // nothing at all.
                        adapter.setEditState(false);
                        onActionListener.onAdd();
                    }
                }
                else
                {
                    // Any menu other than add toggles edit state.
                    adapter.setEditState(!adapter.isEditState());
                }
            }
            else
            {
                if(adapter.isEditState())  //编辑状态下才执行删除附件操作
                {
                    Attachment attachment = (Attachment)object;
                    // Nothing is removed without a listener that returns true.
                    if(onActionListener!=null && onActionListener.onDelete(attachment))
                    {
                        list.remove(attachment);
                        setupButton();
                        adapter.notifyDataSetChanged();
                    }

                }
                else
                {
                    Attachment attachment = (Attachment)object;
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    intent.putExtra("url", attachment.getShowFile());
                    // The preview gets the clicked file plus every URL from the list.
                    intent.putExtra("urls", list.getUrls());
                    mContext.startActivity(intent);
                }
            }
        }
    };




    /**
     * onDelete returning true tells the view to drop the attachment from its list.
     */
    public interface OnActionListener
    {
        void onAdd();
        boolean onDelete(Attachment attachment);
    }
}
