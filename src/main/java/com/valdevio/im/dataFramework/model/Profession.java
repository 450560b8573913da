/*
 * Models one profession entry for selection lists by implementing ISelect with a key, code, icon,
 * display text and a selected flag held only in memory. The constructor assigns a random UUID key,
 * getShowName returns Value, and checkIsChild reads the integer IsChild flag. Child professions
 * hang off subList, which stays null until it is set.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.dataFramework.model.list.ProfessionList;

import java.util.UUID;

public class Profession extends ModelBase implements ISelect {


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

    private String Icon = "";
    @Override
    public String getIcon() {
        return Icon;
    }

    public void setIcon(String value) {
        this.Icon = value;
    }

    private String Code = "";

    @Override
    public String getCode() {
        return this.Code;
    }

    /**
     * Selection state for the picker; it starts false and changes only through setSelected.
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

    private int IsChild = 0;

    public int getIsChild() {
        return IsChild;
    }

    public void setIsChild(int value) {
        this.IsChild = value;
    }

    /**
     * Unlike the other text fields it has no initializer, so it stays null until setLanguage runs.
     */
    private String Language;

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    private ProfessionList subList;

    public ProfessionList getSubList() {
        return subList;
    }

    public void setSubList(ProfessionList subList) {
        this.subList = subList;
    }

    /**
     * Each construction draws a new random UUID, so two instances built from the same data still
     * differ in key until setKeyId copies a stored key in.
     */
    public Profession() {
        this.KeyId = UUID.randomUUID().toString();
    }

    /**
     * Only 1 counts as a child; 0 or any other stored value returns false.
     */
    public boolean checkIsChild()
    {
        return this.IsChild == 1;
    }

    @Override
    public String getShowName() {
        return this.Value;
    }


}
