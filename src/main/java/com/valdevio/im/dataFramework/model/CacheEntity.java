/*
 * Holds one cached record: an owner account id, a type tag, a text payload and a record date, all
 * kept as strings that start out empty. Each new instance gets a random UUID string as its key.
 * getKeyFieldValue hands that key to the ModelBase contract, so separately built entities get
 * distinct keys unless setKeyId overwrites one.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * cache entity
 */
public class CacheEntity extends ModelBase {
    /**
     * cache type:post data
     */
    public final static String PostData="postdata";
    private String KeyId = "";
    /**
     * @return KeyId: Primary Key
     */
    public String getKeyId() {
        return KeyId;
    }
    public void setKeyId(String value) {
        this.KeyId=value;
    }

    private String AccountId = "";
    /**
     * @return User Id
     */
    public String getAccountId() {
        return AccountId;
    }
    public void setAccountId(String value) {
        this.AccountId=value;
    }

    private String CacheType = "";
    /**
     * @return Cache Type 缓存类型
     */
    public String getCacheType() {
        return CacheType;
    }
    public void setCacheType(String value) {
        this.CacheType=value;
    }

    private String Content = "";
    /**
     * @return Content
     */
    public String getContent() {
        return Content;
    }
    public void setContent(String value) {
        this.Content=value;
    }

    private String RecordDate = "";
    /**
     * @return create date
     */
    public String getRecordDate() {
        return RecordDate;
    }
    public void setRecordDate(String value) {
        this.RecordDate=value;
    }

    public CacheEntity()
    {
        // A random UUID, so a new entity has a non-empty key before any setter runs; setKeyId can
        // replace it.
        this.KeyId= UUID.randomUUID().toString();
    }
    /**
     * Returns the same field as getKeyId, so changing KeyId changes the key ModelBase sees.
     */
    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }
}
