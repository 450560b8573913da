/*
 * Singleton that stores organization sub-service records through an OrgSubServiceDal, with no
 * server path or web service of its own.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.OrgSubServiceDal;
import com.valdevio.im.dataFramework.model.OrgSubService;

public class OrgSubServiceManager extends ManagerBase<OrgSubService> {

    private static OrgSubServiceManager instance;

    /**
     * Only the context passed on the first call is used; contexts from later callers are ignored.
     */
    public static OrgSubServiceManager getInstance(Context context) {
        if (instance == null)
            instance = new OrgSubServiceManager(context);
        return instance;

    }

    private OrgSubServiceManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<OrgSubService> createDal(Context context) {
        return new OrgSubServiceDal(context);
    }
}
