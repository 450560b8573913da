/*
 * Reads and replaces school entries, selected by the UserId column with whatever id the caller
 * passes.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VcardSchoolDal;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.dataFramework.model.list.VcardSchoolList;

import java.util.List;

public class VcardSchoolManager extends ManagerBase<VcardSchool> {
    private static VcardSchoolManager instance;

    public static VcardSchoolManager getInstance() {
        if (instance == null) {
            instance = new VcardSchoolManager(AppManager.getContext());
        }
        return instance;
    }

    private VcardSchoolManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<VcardSchool> createDal(Context context) {
        return new VcardSchoolDal(context);
    }

    /**
     * VCardManager calls this with the card's key id; the value is matched against the UserId
     * column.
     */
    public VcardSchoolList getList(String vcardId) {
        return (VcardSchoolList) dal.getList("UserId=? ", new String[]{vcardId});
    }

    /**
     * Deletes every row whose UserId matches, then inserts the given list, so the list fully
     * replaces the stored entries.
     */
    public void updateList(String vcardId, List<VcardSchool> list){
        dal.delete("UserId=?", new String[]{vcardId});
        dal.addList(list);
    }
}
