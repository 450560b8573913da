package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.CacheEntity;

/**
 * 缓存实体
 */
public class CacheEntityList extends ListBase<CacheEntity> {
    /**
     * Typed list of CacheEntity items; it adds no behaviour of its own beyond ListBase.
     */
    private static final long serialVersionUID = 1L;

}
