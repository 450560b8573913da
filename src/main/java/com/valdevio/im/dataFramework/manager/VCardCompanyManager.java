/*
 * Keeps the locally stored company entries of an account. getList reads every row whose UserId
 * equals the account id, and updateList replaces exactly those rows. The singleton is built from
 * AppManager's context.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VCardCompanyDal;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.list.VCardCompanyList;

import java.util.List;

public class VCardCompanyManager extends ManagerBase<VCardCompany> {

    private static VCardCompanyManager instance;


    public static VCardCompanyManager getInstance() {
        if(instance==null){
            instance = new VCardCompanyManager(AppManager.getContext());
        }
        return instance;
    }

    private VCardCompanyManager(Context context) {
        super(context);
    }

    protected DalBase<VCardCompany> createDal(Context context) {
        return new VCardCompanyDal(context);
    }

    public VCardCompanyList getList(String accountId) {
        // The cast assumes the data-access object returns a VCardCompanyList for this query.
        return (VCardCompanyList) dal.getList("UserId=?",new String[]{accountId});
    }

    public void updateList(String accountId, List<VCardCompany> list) {
        // Removing all of the account's rows before adding the list makes this a full replacement.
        // An empty list leaves the account with no company rows.
        dal.delete("UserId=?",new String[]{accountId});
        dal.addList(list);
    }
}
