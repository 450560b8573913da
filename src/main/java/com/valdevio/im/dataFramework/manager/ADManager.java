/*
 * Keeps the locally stored ad list in step with the server: updateAD fetches ads from
 * CommonService, replaces the stored rows and broadcasts the new list, while getList reads stored
 * ads filtered by their ShowType column. The single instance is created lazily from the
 * application context.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.ADDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.AD;
import com.valdevio.im.dataFramework.model.list.ADList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.util.BroadcastHelper;

public class ADManager extends ManagerBase<AD> {
    private static ADManager instance;

    public static ADManager getInstance(){
        if(instance == null){
            instance = new ADManager(AppManager.getContext());
        }
        return instance;
    }

    private ADManager(Context context) {
        super(context);
        // Points the inherited service path at the common endpoint path from Config.
        servicePath = Config.getCommonPath();
    }

    @Override
    protected DalBase<AD> createDal(Context context) {
        return new ADDal(context);
    }

    public ADList getList(int type){
        return (ADList)dal.getList("ShowType = ?", new String[] { String.valueOf(type) });
    }

    public CommonService getWebService(){
        return  CommonService.getInstance();
    }

    /**
     * A null list from the service returns false and leaves stored ads untouched; otherwise the
     * old rows are replaced before the broadcast, so a receiver reading the database sees the new
     * ads.
     */
    public boolean updateAD(){
        boolean res = false;
        ADList list = getWebService().getAdList();
        if(list!=null){
            dal.deleteAndAddList(list);
            sendADChangeBroadcast(list);
            res = true;
        }
        return res;
    }

    private void sendADChangeBroadcast(ADList list){
        Intent intent = new Intent("com.valdevio.im.INTENT_AD_CHANGE");
        intent.putExtra("ad_list",list);
        BroadcastHelper.sendBroadcast(mContext,intent);
    }
}
