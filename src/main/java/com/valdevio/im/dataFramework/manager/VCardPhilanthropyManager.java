/*
 * Reads and replaces a user's philanthropy entries, all selected by the UserId column.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VCardPhilanthropyDal;
import com.valdevio.im.dataFramework.model.VCardPhilanthropy;
import com.valdevio.im.dataFramework.model.list.VCardPhilanthropyList;

import java.util.List;

public class VCardPhilanthropyManager extends ManagerBase<VCardPhilanthropy>{
    private static VCardPhilanthropyManager instance;

    public static VCardPhilanthropyManager getInstance(){
        if (instance == null){
            instance =  new VCardPhilanthropyManager(AppManager.getContext());
        }
        return instance;
    }

    private VCardPhilanthropyManager(Context context){
        super(context);
    }

    @Override
    protected DalBase<VCardPhilanthropy> createDal(Context context) {
        return new VCardPhilanthropyDal(context);
    }

    /**
     * VCardManager calls this with the card's account string when the philanthropy flag is set.
     */
    public VCardPhilanthropyList getList(String userId) {
        return (VCardPhilanthropyList)  dal.getList("UserId=?",new String[] {userId});
    }

    /**
     * Replaces rather than merges: every row for the user is deleted, then the given list is
     * inserted. An empty list leaves the user with no rows.
     */
    public void updateList(String userId, List<VCardPhilanthropy> list){
        dal.delete("UserId=?", new String[] {userId});
        dal.addList(list);
    }
}
