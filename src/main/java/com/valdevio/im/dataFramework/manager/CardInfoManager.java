/*
 * Stores card info per owner account: each save is stamped with the current account as ParentId,
 * and getItem looks a user's card up within that account only, through a lazily created single
 * instance.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.CardInfoDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.CardInfo;

public class CardInfoManager extends ManagerBase<CardInfo> {
    private static CardInfoManager instance;
    public static CardInfoManager getInstance(){
        if(instance == null){
            instance = new CardInfoManager(AppManager.getContext());
        }
        return instance;
    }

    private CardInfoManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<CardInfo> createDal(Context context) {
        return new CardInfoDal(context);
    }

    public CardInfo getItem(String userId){
        return dal.get("ParentId=? and UserId=?", new String[]{getCurrentAccountId(),userId});
    }
    @Override
    public boolean save(CardInfo entity) {
        // Overwrites any ParentId the caller set, which getItem relies on to find the row again.
        entity.setParentId(getCurrentAccountId());
        return super.save(entity);
    }
}
