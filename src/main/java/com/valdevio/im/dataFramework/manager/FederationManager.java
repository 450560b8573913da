/*
 * Reads and saves the federation setting between the current account and another organisation
 * through the local table, with the current account always stored as OrganizationA.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.FederationDal;
import com.valdevio.im.dataFramework.model.Federation;

public class FederationManager extends ManagerBase<Federation> {
    private static FederationManager instance = null;

    public static FederationManager getInstance() {
        if (instance == null)
            instance = new FederationManager(AppManager.getContext());
        return instance;
    }

    private FederationManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<Federation> createDal(Context context) {
        return new FederationDal(context);
    }

    public Federation getFederationConfig(String orgId) {
        // Because OrganizationA is matched against the current account id, a setting saved under
        // another account is not found. The dal's result may be null.
        return dal.get("OrganizationA=? and OrganizationB =? ", new String[]{getCurrentAccountId(), orgId});
    }

    public void saveFederationConfig(Federation item) {
        // Overwrites OrganizationA with the current account so that the saved row matches the
        // lookup in getFederationConfig.
        item.setOrganizationA(getCurrentAccountId());
        dal.save(item);
    }


}
