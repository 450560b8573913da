/*
 * Wraps a user-defined label as a selectable list item whose Value is also its shown name. The
 * selection state starts as true and is kept in a plain field that the setter overwrites.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.adapter.ISelect;

import java.util.UUID;

public class VCardDefineLabel extends ModelBase implements ISelect {
    /**
     * The no-argument constructor draws a random UUID key.
     */
    public VCardDefineLabel(){
        KeyId = UUID.randomUUID().toString();
    }
    /**
     * Sets only Value; KeyId keeps its empty default because no UUID is drawn in this constructor.
     */
    public VCardDefineLabel(String value){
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

    private String Value = "";
    public String getValue(){
        return Value;
    }
    public void setValue(String value){
        Value = value;
    }

    private int Sort = 0;
    public int getSort(){
        return Sort;
    }
    public void setSort(int value){
        Sort = value;
    }

    /**
     * Labels carry no icon, so null is returned here, and getCode returns an empty string.
     */
    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getCode() {
        return "";
    }

    private boolean selected = true;
    @Override
    public void setSelected(boolean value) {
        selected = value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getShowName() {
        return Value;
    }
}
