/*
 * Keeps friend links as rows that pair an owner (parentId) with an account id; the rows are
 * replaced per owner on update and checked against the current account.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.MyFriendsDal;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.MyFriends;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.dataFramework.model.list.MyFriendsList;

import java.util.List;

public class MyFriendsManager extends ManagerBase<MyFriends> {

    private static MyFriendsManager instance;

    public static MyFriendsManager getInstance()
    {
        if (instance == null)
        {
            instance = new MyFriendsManager(AppManager.getContext());
        }
        return instance;
    }

    private MyFriendsManager(Context context){
        super(context);
    }

    private MyFriendsDal dal;

    @Override
    protected DalBase<MyFriends> createDal(Context context) {
        dal = new MyFriendsDal(context);
        return dal;
    }

    /**
     * Deletes every row of parentId, then adds one row per non-null account, carrying that
     * account's add type.
     */
    public void updateList(String parentId, ImAccountList list){
        dal.delete(" parentId = ?", new String[]{parentId});
        MyFriendsList flist =  new MyFriendsList();
        for (ImAccount item : list){
            if (item != null){
                flist.add(new MyFriends(parentId, item.getKeyId(), item.getAddType()));
            }
        }
        dal.addList(flist);
    }

    /**
     * The arguments come as (accountId, parent) but are bound parent first, to match the order in
     * the condition.
     */
    public void deleteByAccountId(String accountId, String parent){
            dal.delete("parentId = ? and accountId = ?", new String[]{parent,accountId});
    }

    public boolean checkFriend(String accountId){
        return dal.count("parentId=? and accountId=?", new String[]{getCurrentAccountId(),accountId}) > 0;
    }

    /**
     * Clears the current account's rows and any rows with an empty parentId, then adds the list as
     * given; entries keep whatever parentId they already carry.
     */
    @Override
    public void updateList(List<MyFriends> list) {
        dal.delete("parentId = ? or parentId =''", new String[]{getCurrentAccountId()});
        dal.addList(list);
    }
}
