/*
 * Keeps AppMsg items ordered by creation date with no duplicate keys, and can fold child messages
 * under their parents. append inserts each new item before the first stored item with a strictly
 * later creation date, so items with equal dates keep their arrival order. setupSubItem then takes
 * every item whose parent ID names some other key out of this list. It groups those items per
 * parent and attaches each group to its parent as a sub list.
 */
package com.valdevio.im.dataFramework.model.list;

import android.text.TextUtils;

import com.valdevio.im.dataFramework.model.AppMsg;

import java.util.HashMap;

/**
 * 消息列表
 */
public class AppMsgList extends ListBase<AppMsg> {

    private static final long serialVersionUID = 1L;

    /**
     * 增加(按创建时间顺序插入)
     * @param model 消息实体
     */
    public void append(AppMsg model) {
        // An item whose key is already present is dropped, not replaced; the check is a linear
        // scan.
        if(!exist(model.getKeyId())){
            for (int i=0;i<size();i++){
                // Example: dates 1, 3, 5 and a new date 4 insert at index 2; a new date 3 skips
                // past the existing 3 and also lands at index 2.
                if(model.getCreateDate().compareTo(get(i).getCreateDate())<0){
                    add(i, model);
                    return;
                }
            }
            // Reached when the list is empty or no stored item is later than the new one.
            add(model);
        }
    }

    /**
     * 增加(按创建时间顺序插入)
     * @param models 消息集合
     */
    public void append(AppMsgList models) {
        if(models!=null){
            for(AppMsg item : models){
                append(item);
            }
        }
    }

    /**
     * 判断是否存在
     * @param keyId 主键
     * @return 是否存在
     */
    public boolean exist(String keyId) {
        // A null keyId matches nothing, since equals(null) is false.
        for(AppMsg item : this){
            if(item.getKeyId().equals(keyId)){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取最新的且没有父项的对象
     * @return 如果为NULL则说明没有找到
     */
    public AppMsg getNewestItem(){
        // Scans from the end, so with date-ordered appends this returns the latest item whose
        // parent ID is empty.
        for(int i=this.size()-1;i>-1;i--){
            AppMsg temp=this.get(i);
            if(TextUtils.isEmpty(temp.getParentID())){
               return temp;
            }
        }
        return null;
    }

    /**
     * 修复子项目
     */
    public void setupSubItem() {
        HashMap<String, AppMsgList> subList = new HashMap<>();
        for (int i = 0; i < this.size(); i++) {
            AppMsg temp = get(i);
            // An item whose parent ID equals its own key counts as top-level and stays in the
            // list.
            if (!TextUtils.isEmpty(temp.getParentID()) && !temp.getParentID().equals(temp.getKeyId())) {
                AppMsgList tempList = subList.get(temp.getParentID());
                if (tempList == null) {
                    tempList = new AppMsgList();
                    subList.put(temp.getParentID(), tempList);
                }
                tempList.add(temp);
                // Removing shifts the next item into slot i, so i is stepped back to avoid
                // skipping it.
                this.remove(i);
                i = i - 1;
            }
        }
        // Only items left in this list can receive a sub list; a child whose parent is absent is
        // removed and attached nowhere.
        for (AppMsg item : this) {
            AppMsgList tempList = subList.get(item.getKeyId());
            if (tempList != null) {
                item.setSubList(tempList);
            }
        }
    }
}
