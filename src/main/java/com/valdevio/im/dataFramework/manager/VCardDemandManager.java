/*
 * Keeps the locally stored demand entries of a vCard. getList reads every row whose VCardId
 * matches, and updateList replaces those rows with a new list. The shared instance is created from
 * AppManager's context.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VCardDemandDal;
import com.valdevio.im.dataFramework.model.VCardDemand;
import com.valdevio.im.dataFramework.model.list.VCardDemandList;

import java.util.List;

public class VCardDemandManager  extends ManagerBase<VCardDemand>{

    private static VCardDemandManager instance;


    public static VCardDemandManager getInstance() {
        if(instance==null){
            instance = new VCardDemandManager(AppManager.getContext());
        }
        return instance;
    }

    private VCardDemandManager(Context context) {
        super(context);
    }

    protected DalBase<VCardDemand> createDal(Context context) {
        return new VCardDemandDal(context);
    }

    public VCardDemandList getList(String vCardId) {
        // The cast assumes the data-access object returns a VCardDemandList for this query.
        return (VCardDemandList) dal.getList("VCardId=?",new String[]{vCardId});
    }

    public void updateList(String vCardId, List<VCardDemand> list) {
        // Old rows for the vCard are removed before the new ones are inserted, so the stored set
        // ends up equal to the list. An empty list clears it.
        dal.delete("VCardId=?",new String[]{vCardId});
        dal.addList(list);
    }
}
