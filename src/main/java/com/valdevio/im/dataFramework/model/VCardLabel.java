/*
 * Represents a label that has a code and a display value, used as a selectable item. Selection is
 * fixed: setSelected ignores its argument and isSelected answers true, so a list never sees the
 * label deselected.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.adapter.ISelect;

import java.util.UUID;

public class VCardLabel extends ModelBase implements ISelect {
    public VCardLabel(){
        KeyId = UUID.randomUUID().toString();
    }

    /**
     * Sets only Code and Value; KeyId stays empty because, unlike the no-argument constructor,
     * this one draws no UUID.
     */
    public VCardLabel(String code, String value){
        Code = code;
        Value = value;
    }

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
    private String UserId = "";
    public String getUserId(){
        return UserId;
    }
    public void setUserId(String value){
        UserId = value;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getCode() {
        return Code;
    }

    @Override
    public void setSelected(boolean value) {

    }

    @Override
    public boolean isSelected() {
        return true;
    }

    /**
     * Code has no getter of its own; the interface method getCode returns it.
     */
    private String Code = "";
    public void setCode(String value){
        Code = value;
    }

    private int Sort = 0;
    public int getSort(){
        return Sort;
    }
    public void setSort(int value){
        Sort = value;
    }

    private String Value = "";
    public String getValue(){
        return Value;
    }
    public void setValue(String value){
        Value = value;
    }

    @Override
    public String getShowName() {
        return Value;
    }
}
