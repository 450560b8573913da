/*
 * Keeps the signed-in account's membership links to groups, one row per parentId and groupId pair,
 * and answers whether the user belongs to a given group. Each query written here filters on
 * parentId equal to the current account id. updateList replaces the account's whole set of links
 * rather than merging into it.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.GroupRelationDal;
import com.valdevio.im.dataFramework.model.GroupRelation;
import com.valdevio.im.dataFramework.model.list.GroupRelationList;
import com.valdevio.im.util.LogUtil;

import java.util.List;

public class GroupRelationManager extends ManagerBase<GroupRelation> {

    private static GroupRelationManager instance;
    public static GroupRelationManager getInstance() {
        if(instance==null){
            instance = new GroupRelationManager(AppManager.getContext());
        }
        return instance;
    }
    private GroupRelationManager(Context context) {
        super(context);
    }

    /**
     * Typed reference to the DAL built in createDal, so this class can call GroupRelationDal
     * methods such as count; it is assigned only in createDal.
     */
    private GroupRelationDal dal;
    @Override
    protected DalBase<GroupRelation> createDal(Context context) {
        dal =  new GroupRelationDal(context);
        return dal;
    }


    public GroupRelation getByGroupId(String groupid){
        return dal.get("parentId = ? and groupId = ?", new String[]{getCurrentAccountId(), groupid});
    }

    /**
     * Deletes all rows of the current account before adding the list, so groups missing from the
     * list are dropped. Added entries keep whatever parentId they carry; none is set here.
     */
    @Override
    public void updateList(List<GroupRelation> list){
        dal.delete("parentId = ?", new String[]{getCurrentAccountId()});
        dal.addList(list);
    }



    //判断我是否在群中
    public boolean checkMyGroup(String keyid){
        // Logs every stored relation before the real check, which counts rows for the current
        // account and the given group id.
        GroupRelationList list = (GroupRelationList) getList();
        LogUtil.d("GroupRelationManager","checkMyGroup");
        for (GroupRelation item :
                list) {
            LogUtil.d("GroupRelationManager", item.getGroupId()+" " + item.getParentId());
        }
        return dal.count("parentId=? and groupId=?",new String[]{getCurrentAccountId(),keyid})>0;
    }

    //获取用户与群的关系
    public GroupRelation getRelation(String groupId){
        return dal.get("parentId=? and groupId=?",new String[]{getCurrentAccountId(),groupId});
    }

    /**
     * Returns the DAL's delete result for this account and group.
     */
    public boolean removeGroupRelation(String groupid){
        return dal.delete("parentId=? and groupId=?",new String[]{getCurrentAccountId(),groupid});
    }
}
