/*
 * Singleton for organization member records backed by an OrganizationMemberDal; besides the DAL
 * choice it holds only a private copy of the application service path.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.OrganizationMemberDal;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.util.Config;

public class OrganizationMemberManager  extends ManagerBase<OrganizationMember>{
    private static OrganizationMemberManager instance;
    private String servicePath= Config.getAppServicePath();
    /**
     * The first call creates the instance with the AppManager context, and every later call
     * returns it.
     */
    public static OrganizationMemberManager getInstance(){
        if (instance==null)
            instance=new OrganizationMemberManager(AppManager.getContext());
        return instance;
    }
    private OrganizationMemberManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<OrganizationMember> createDal(Context context) {
        return new OrganizationMemberDal(context);
    }

}
