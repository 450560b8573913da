/*
 * Provides the single manager for TiebaRight records, binding the shared ManagerBase behaviour to
 * TiebaRightDal for data access.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.TiebaRightDal;
import com.valdevio.im.dataFramework.model.TiebaRight;

public class TiebaRightManager extends ManagerBase<TiebaRight> {
    private static TiebaRightManager instance;

    /**
     * Built lazily on the first call. Every later call returns that same instance and ignores the
     * context it is given.
     */
    public static TiebaRightManager getInstance(Context context) {
        if (instance == null) {
            instance = new TiebaRightManager(context);
        }
        return instance;
    }

    private TiebaRightManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<TiebaRight> createDal(Context context) {
        return new TiebaRightDal(context);
    }
}
