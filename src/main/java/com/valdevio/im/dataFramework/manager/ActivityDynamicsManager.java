/*
 * Binds ActivityDynamics records to their DAL and exposes them through a lazily created single
 * instance built on the application context; everything else comes from ManagerBase.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.ActivityDynamicsDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.ActivityDynamics;

public class ActivityDynamicsManager extends ManagerBase<ActivityDynamics> {
    private static ActivityDynamicsManager instance;
    public static ActivityDynamicsManager getInstance(){
        if(instance == null){
            instance = new ActivityDynamicsManager(AppManager.getContext());
        }
        return instance;
    }
    private ActivityDynamicsManager(Context context) {
        super(context);
    }
    @Override
    protected DalBase<ActivityDynamics> createDal(Context context) {
        return new ActivityDynamicsDal(context);
    }
}
