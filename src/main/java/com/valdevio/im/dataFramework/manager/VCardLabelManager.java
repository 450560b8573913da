/*
 * Keeps locally stored labels. getList reads the rows whose UserId column matches the given value,
 * and updateList replaces those rows with a new list. The singleton is built from AppManager's
 * context.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VCardLabelDal;
import com.valdevio.im.dataFramework.model.VCardLabel;
import com.valdevio.im.dataFramework.model.list.VCardLabelList;

import java.util.List;

public class VCardLabelManager  extends ManagerBase<VCardLabel>{

    private static VCardLabelManager instance;


    public static VCardLabelManager getInstance() {
        if(instance==null){
            instance = new VCardLabelManager(AppManager.getContext());
        }
        return instance;
    }

    private VCardLabelManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<VCardLabel> createDal(Context context) {
        return new VCardLabelDal(context);
    }

    public VCardLabelList getList(String vCardId) {
        // The UserId column is compared with the value passed as vCardId, and the result is cast
        // to VCardLabelList.
        return (VCardLabelList) dal.getList("UserId=? ",new String[]{vCardId});
    }

    public void updateList(String vCardId, List<VCardLabel> list) {
        // The delete runs before the insert, so the stored labels end up exactly the given list,
        // or none when it is empty.
        dal.delete("UserId=?",new String[]{vCardId});
        dal.addList(list);
    }
}
