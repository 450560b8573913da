/*
 * Keeps locally stored self-defined labels. getList reads the rows whose UserId column matches the
 * given value, and updateList deletes those rows and inserts a new list. The singleton is built
 * from AppManager's context.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VCardDefineLabelDal;
import com.valdevio.im.dataFramework.model.VCardDefineLabel;
import com.valdevio.im.dataFramework.model.list.VCardDefineLabelList;

import java.util.List;

public class VCardDefineLabelManager extends ManagerBase<VCardDefineLabel> {

    private static VCardDefineLabelManager instance;


    public static VCardDefineLabelManager getInstance() {
        if(instance==null){
            instance = new VCardDefineLabelManager(AppManager.getContext());
        }
        return instance;
    }

    private VCardDefineLabelManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<VCardDefineLabel> createDal(Context context) {
        return new VCardDefineLabelDal(context);
    }

    public VCardDefineLabelList getList(String vCardId) {
        // The UserId column is compared with the value passed as vCardId. The result is cast to
        // VCardDefineLabelList.
        return (VCardDefineLabelList) dal.getList("UserId=? ",new String[]{vCardId});
    }

    public void updateList(String vCardId, List<VCardDefineLabel> list) {
        // Deleting before adding means labels absent from the new list are gone afterwards. An
        // empty list removes them all.
        dal.delete("UserId=?",new String[]{vCardId});
        dal.addList(list);
    }
}
