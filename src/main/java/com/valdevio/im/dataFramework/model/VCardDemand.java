/*
 * Holds one demand text that is tied to a card through VCardId and gets a random UUID key on
 * construction. getShowText exposes Contents as the displayed text, and clone gives a shallow
 * copy.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class VCardDemand extends ModelBase implements IShowText,Cloneable {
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
    private String Contents = "";
    public String getContents(){
        return Contents;
    }
    public void setContents(String value){
        Contents = value;
    }
    private String RecordTime = "";
    public String getRecordTime(){
        return RecordTime;
    }
    public void setRecordTime(String value){
        RecordTime = value;
    }
    private String VCardId = "";
    public String getVCardId(){
        return VCardId;
    }
    public void setVCardId(String value){
        VCardId = value;
    }

    public VCardDemand(){
        KeyId = UUID.randomUUID().toString();
    }

    @Override
    public String getShowText() {
        return Contents;
    }

    /**
     * Because the class implements Cloneable, super.clone returns a field-by-field copy. The copy
     * keeps the same KeyId, so the original and the copy report the same key.
     */
    public VCardDemand clone(){
        VCardDemand item = null;
        try {
            item = (VCardDemand) super.clone();
        }catch (CloneNotSupportedException ex){
            ex.printStackTrace();
        }
        return item;
    }
}
