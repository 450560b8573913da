/*
 * Gives singleton access to locally stored donation records, adding nothing to the base manager
 * beyond binding it to the donation dal.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.DonationDal;
import com.valdevio.im.dataFramework.model.Donation;

public class DonationManager extends ManagerBase<Donation> {
    private static DonationManager instance = null;

    public static DonationManager getInstance() {
        if (instance == null)
            instance = new DonationManager(AppManager.getContext());
        return instance;
    }

    private DonationManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<Donation> createDal(Context context) {
        // Supplies the dal that the inherited data methods use for Donation rows.
        return new DonationDal(context);
    }
}
