/*
 * Singleton that stores activity issue records through an OrgActivityIssueDal, with no service
 * path or web service of its own.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.OrgActivityIssueDal;
import com.valdevio.im.dataFramework.model.OrgActivityIssue;

public class OrgActivityIssueManager extends ManagerBase<OrgActivityIssue> {

    private static OrgActivityIssueManager instance;

    /**
     * Built on the first call with the AppManager context; every later call returns that same
     * instance.
     */
    public static OrgActivityIssueManager getInstance() {
        if (instance == null)
            instance = new OrgActivityIssueManager(AppManager.getContext());
        return instance;

    }

    private OrgActivityIssueManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<OrgActivityIssue> createDal(Context context) {
        return new OrgActivityIssueDal(context);
    }
}
