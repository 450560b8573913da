/*
 * Records one donation entry, with its money, reason and supplies, under a random UUID key. It
 * also offers a display date that is formatted on first use.
 */
package com.valdevio.im.dataFramework.model;

import android.text.TextUtils;

import com.valdevio.im.util.DateUtils;

import java.util.UUID;

public class VCardPhilanthropy extends ModelBase {
    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    private String KeyId = "";
    public String getKeyId(){
        return KeyId;
    }
    public void setKeyId(String value){
        KeyId = value;
    }
    private double Money = 0;
    public double getMoney(){
        return Money;
    }
    public void setMoney(double value){
        Money = value;
    }
    private String UserId = "";
    public String getUserId(){
        return UserId;
    }
    public void setUserId(String value){
        UserId = value;
    }
    private String Reason = "";
    public String getReason(){
        return Reason;
    }
    public void setReason(String value){
        Reason = value;
    }
    private String Supplies = "";
    public String getSupplies(){
        return Supplies;
    }
    public void setSupplies(String value){
        Supplies = value;
    }
    private String RecordDate = "";
    public String getRecordDate(){
        return RecordDate;
    }
    public void setRecordDate(String value){
        RecordDate = value;
    }

    public VCardPhilanthropy(){
        KeyId = UUID.randomUUID().toString();

    }

    /**
     * Caches the result of DateUtils.getDateString on RecordDate; it is transient so serializers
     * that honour the modifier skip it.
     */
    private transient String showDate = null;
    /**
     * On the first call with a non-empty RecordDate, computes the display date and stores it, then
     * returns the cache on later calls; a later setRecordDate does not refresh it. While
     * RecordDate is null or empty, the result is null and the next call tries again.
     */
    public String getShowDate(){
        if(showDate==null&&!TextUtils.isEmpty(RecordDate)){
            showDate = DateUtils.getDateString(RecordDate);
        }

        return showDate;
    }
}
