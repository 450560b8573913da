/*
 * Models a selectable label linked to a parent entry through ParentId, with a random UUID key from
 * the constructor and Value as its display text. Unlike Profession it has no icon field, no child
 * list and no child flag.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.adapter.ISelect;

import java.util.UUID;

public class ProfessionLabel extends ModelBase implements ISelect {

    private String KeyId = "";
    @Override
    public Object getKeyFieldValue() {
        return this.KeyId;
    }

    public String getKeyId() {
        return this.KeyId;
    }

    public void setKeyId(String value) {
        this.KeyId = value;
    }

    private String ParentId = "";
    public String getParentId() {
        return this.ParentId;
    }

    public void setParentId(String value) {
        this.ParentId = value;
    }

    private String Value = "";
    public String getValue() {
        return this.Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    /**
     * There is no icon field to return, so this always gives null.
     */
    @Override
    public String getIcon() {
        return null;
    }

    private String Code = "";

    @Override
    public String getCode() {
        return this.Code;
    }

    /**
     * Selection state kept only in memory; it defaults to false and only setSelected changes it.
     */
    private boolean selected;

    @Override
    public void setSelected(boolean value) {
        this.selected = value;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public void setCode(String value) {
        this.Code = value;
    }

    private int Sort = 0;

    public int getSort() {
        return Sort;
    }

    public void setSort(int value) {
        this.Sort = value;
    }

    /**
     * Has no initializer, so it stays null until setLanguage is called, unlike the empty-string
     * defaults of the other text fields.
     */
    private String Language;

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public ProfessionLabel() {
        this.KeyId = UUID.randomUUID().toString();
    }


    @Override
    public String getShowName() {
        return this.Value;
    }


}
