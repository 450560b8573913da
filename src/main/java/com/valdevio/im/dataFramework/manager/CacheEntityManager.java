/*
 * Keeps one cached record per account and cache type: saveEntity updates the existing row in place
 * or inserts a new one. Instances come from a public constructor rather than a shared instance.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.dataFramework.dal.CacheEntityDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.CacheEntity;
import com.valdevio.im.util.DateUtils;

import java.util.Date;

public class CacheEntityManager extends ManagerBase<CacheEntity> {
    public CacheEntityManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<CacheEntity> createDal(Context context) {
        return  new CacheEntityDal(context);
    }
    public CacheEntity getEntity(String accountId, String type) {
        CacheEntity entity = null;
        String where = "AccountId = ? and  CacheType = ?";
        String [] values = new String[]{accountId,type};
        entity = dal.get(where, values);
        return  entity;
    }

    /**
     * 更新数据
     * @param entity 需要保存的对象
     * @return 返回最新保存的对象
     */
    public CacheEntity saveEntity(String accountId,CacheEntity entity) {
        // Only accountId and the entity's CacheType pick the row; when one exists, the new content
        // and a fresh record date are copied onto it and the stored object is returned, so the
        // caller gets the existing row instead of the passed entity.
        CacheEntity old = getEntity(accountId, entity.getCacheType());
        if (old == null){
            add(entity);
        }
        else {
            old.setContent(entity.getContent());
            old.setRecordDate(DateUtils.toFullDataTime(new Date()));
            save(old);
            entity = old;
        }
        return entity;
    }

}
