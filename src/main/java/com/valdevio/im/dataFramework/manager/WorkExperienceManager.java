/*
 * Reads and replaces one user's work-experience rows through WorkExperienceDal, keyed by the
 * UserId column. It is a lazily created singleton. updateList swaps a user's whole set of rows
 * rather than merging them.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.WorkExperienceDal;
import com.valdevio.im.dataFramework.model.WorkExperience;
import com.valdevio.im.dataFramework.model.list.WorkExperienceList;

import java.util.List;

public class WorkExperienceManager extends ManagerBase<WorkExperience> {
    private static WorkExperienceManager instance;

    public static WorkExperienceManager getInstance() {
        if (instance == null) {
            instance = new WorkExperienceManager(AppManager.getContext());
        }
        return instance;
    }

    private WorkExperienceManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<WorkExperience> createDal(Context context) {
        return new WorkExperienceDal(context);
    }

    public WorkExperienceList getList(String vCardId) {
        // vCardId is bound to the UserId placeholder; the cast relies on the DAL returning a
        // WorkExperienceList for this model.
        return (WorkExperienceList) dal.getList("UserId=? ", new String[]{vCardId});
    }

    public void updateList(String vCardId, List<WorkExperience> list) {
        // Deleting first means any row missing from list is gone afterwards, and an empty list
        // clears the user's entries. Added rows are found again by getList only if their own
        // UserId equals vCardId.
        dal.delete("UserId=?", new String[]{vCardId});
        dal.addList(list);
    }
}
