/*
 * A singleton data manager for Information records, built on ManagerBase with an InformationDal,
 * that exposes the shared AppService.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.InformationDal;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.AppService;

public class InformationManager extends ManagerBase<Information> {

    private static InformationManager instance;

    public static InformationManager getInstance()
    {
        if (instance == null)
        {
            instance = new InformationManager(AppManager.getContext());
        }
        return instance;
    }

    /**
     * servicePath is set only after super() returns, so createDal, which runs inside the base
     * constructor, cannot see it yet.
     */
    private InformationManager(Context context){
        super(context);
        servicePath = Config.getAppServicePath();
    }


    public AppService getWebService()
    {
        return AppService.getInstance();
    }

    @Override
    protected DalBase<Information> createDal(Context context) {
        return new InformationDal(context);
    }
}
