/*
 * Keeps the locally stored business entries of a vCard. getList reads every row whose VCardId
 * matches, and updateList replaces those rows with a new list. The singleton is built from
 * AppManager's context, so callers pass none.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VCardBusinessDal;
import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.valdevio.im.dataFramework.model.list.VCardBusinessList;

import java.util.List;

public class VCardBusinessManager extends ManagerBase<VCardBusiness> {

    private static VCardBusinessManager instance;


    public static VCardBusinessManager getInstance() {
        if(instance==null){
            instance = new VCardBusinessManager(AppManager.getContext());
        }
        return instance;
    }

    private VCardBusinessManager(Context context) {
        super(context);
    }

    protected DalBase<VCardBusiness> createDal(Context context) {
        return new VCardBusinessDal(context);
    }

    public VCardBusinessList getList(String vCardId) {
        // The cast assumes the data-access object returns a VCardBusinessList for this query.
        return (VCardBusinessList) dal.getList("VCardId=? ",new String[]{vCardId});
    }

    public void updateList(String vCardId, List<VCardBusiness> list) {
        // Deletes first, then inserts, so entries missing from the new list disappear. An empty
        // list just clears that vCard's rows.
        dal.delete("VCardId=?",new String[]{vCardId});
        dal.addList(list);
    }
}
