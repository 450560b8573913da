/*
 * Keeps the locally stored contact entries of an account. getList reads them ordered by IsFirst,
 * and updateList replaces every row of that account with a new list. The shared instance uses
 * AppManager's context.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VCardContactDal;
import com.valdevio.im.dataFramework.model.VCardContact;
import com.valdevio.im.dataFramework.model.list.VCardContactList;

import java.util.List;

public class VCardContactManager extends ManagerBase<VCardContact>{

    private static VCardContactManager instance;


    public static VCardContactManager getInstance() {
        if(instance==null){
            instance = new VCardContactManager(AppManager.getContext());
        }
        return instance;
    }

    /**
     * Public, unlike the shared getInstance path, so code can also create separate instances with
     * its own context.
     */
    public VCardContactManager(Context context) {
        super(context);
    }

    protected DalBase<VCardContact> createDal(Context context) {
        return new VCardContactDal(context);
    }

    public VCardContactList getList(String accountId) {
        // The ordering clause is appended to the selection string, so rows with a higher IsFirst
        // value come first.
        return (VCardContactList) dal.getList("UserId=? order by IsFirst desc",new String[]{accountId});
    }

    public void updateList(String accountId, List<VCardContact> list) {
        // Delete then add replaces the account's full contact set. An empty list simply clears it.
        dal.delete("UserId=?",new String[]{accountId});
        dal.addList(list);
    }
}
