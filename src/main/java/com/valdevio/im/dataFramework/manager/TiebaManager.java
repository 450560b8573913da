/*
 * Provides the single manager for Tieba records, binding the shared ManagerBase behaviour to
 * TiebaDal for data access.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.TiebaDal;
import com.valdevio.im.dataFramework.model.Tieba;

public class TiebaManager extends ManagerBase<Tieba>{
    private static TiebaManager instance;

    /**
     * Created lazily on the first call. Later calls return that instance and ignore their context
     * argument.
     */
    public static TiebaManager getInstance(Context context)
    {
        if(instance==null){
            instance = new TiebaManager(context);
        }
        return instance;
    }

    private TiebaManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<Tieba> createDal(Context context) {
        return new TiebaDal(context);
    }
}
