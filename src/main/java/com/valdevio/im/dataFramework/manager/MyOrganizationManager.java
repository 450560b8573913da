/*
 * Tracks which organizations belong to an owner and each one's message count, with most lookups
 * scoped to the current account through ParentId.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.MyOrganizationDal;
import com.valdevio.im.dataFramework.model.MyOrganization;
import com.valdevio.im.dataFramework.model.list.MyOrganizationList;

import java.util.List;

public class MyOrganizationManager extends ManagerBase<MyOrganization> {

    private static MyOrganizationManager instance;

    public static MyOrganizationManager getInstance()
    {
        if (instance == null)
        {
            instance = new MyOrganizationManager(AppManager.getContext());
        }
        return instance;
    }

    private MyOrganizationManager(Context context){
        super(context);
    }

    private MyOrganizationDal dal;

    @Override
    protected DalBase<MyOrganization> createDal(Context context) {
        dal = new MyOrganizationDal(context);
        return dal;
    }

    /**
     * A null list leaves the existing rows alone; otherwise every item gets parentId first, then
     * that owner's rows are deleted and replaced.
     */
    public void updateList(String parentId,List<MyOrganization> list){
        if (list != null){
            for (MyOrganization item : list){
                item.setParentId(parentId);
            }
            dal.delete("ParentId=?", new String[]{parentId});
            dal.addList(list);
        }
    }

    /**
     * Returns true whether or not a row matched.
     */
    public boolean deleteByOrgId(String orgId){
        dal.delete("ParentId=? and OrgId=?", new String[]{getCurrentAccountId(),orgId});
        return true;
    }

    public boolean checkMyOrganization(String orgId){
        return dal.count("ParentId=? and OrgId=?", new String[]{getCurrentAccountId(),orgId}) > 0;
    }

    public MyOrganizationList getMyOrgList(){
        return (MyOrganizationList)dal.getList("ParentId=?", new String[]{getCurrentAccountId()});
    }

    /**
     * Same query as the overload above, but for any owner id rather than only the current account.
     */
    public MyOrganizationList getMyOrgList(String parentId){
        return (MyOrganizationList)dal.getList("ParentId=?", new String[]{parentId});
    }

    /**
     * The count is written to the current account's row for id.
     */
    public void setMessageCount(String id, int msgCount){
        dal.setMessageCount(getCurrentAccountId(),id,msgCount);
    }

    /**
     * Returns null when the current account has no row for this organization.
     */
    public MyOrganization getMyOrg(String id){
        return dal.get("ParentId=? and OrgId=?", new String[]{getCurrentAccountId(),id});
    }

    /**
     * Falls back to 0 when no row exists, so callers cannot tell a missing row from a zero count.
     */
    public long getMessageCount(String orgId){
        MyOrganization item = getMyOrg(orgId);
        return item != null ? item.getMessageCount() : 0;
    }

}
