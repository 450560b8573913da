/*
 * Describes one city entry for a selection list: key, parent code, display value, icon, language,
 * code, sort order and a nested CityList of children. The SelectBase methods getShowName, getIcon
 * and getCode read Value, Icon and Code. getKeyFieldValue returns KeyId. Both constructors start
 * with an empty child list, so getSubList returns non-null unless setSubList is given null.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.CityList;

import java.util.UUID;

/**
 * city
 */
public class City extends SelectBase {
    private String KeyId = "";
    /**
     * @return KeyId: KeyId
     */
    public String getKeyId() {
        return KeyId;
    }
    public void setKeyId(String value) {
        this.KeyId=value;
    }

    private String ParentCode = "";
    /**
     * @return Parent Code
     */
    public String getParentCode() {
        return ParentCode;
    }
    public void setParentCode(String value) {
        this.ParentCode=value;
    }

    private String Value = "";
    /**
     * @return Value: Value
     */
    public String getValue() {
        return Value;
    }
    public void setValue(String value) {
        this.Value=value;
    }

    private String Icon = "";
    /**
     * @return Icon: Icon
     */
    @Override
    public String getIcon() {
        return Icon;
    }
    public void setIcon(String value) {
        this.Icon=value;
    }

    /**
     * Value doubles as the display text, so setValue changes the shown name.
     */
    @Override
    public String getShowName() {
        return Value;
    }

    private String Language="";

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    private String Code="";

    @Override
    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    private int Sort=0;
    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    private CityList subList;
    public CityList getSubList() {
        return subList;
    }
    public void setSubList(CityList subList) {
        this.subList = subList;
    }

    /**
     * A child flag kept as an int; checkIsChild treats only 1 as true, so 0, 2 or -1 all read as
     * false.
     */
    private int IsChild=0;
    public int getIsChild() {
        return IsChild;
    }
    public void setIsChild(int isChild) {
        IsChild = isChild;
    }
    public boolean checkIsChild()
    {
        return IsChild==1;
    }

    /**
     * Random UUID key and an empty child list; every other field keeps its default.
     */
    public City()
    {
        this.KeyId= UUID.randomUUID().toString();
        this.subList=new CityList();
    }

    /**
     * Uses the given key instead of a random one; Language, Code, Sort and IsChild keep their
     * defaults.
     */
    public City(String keyId,String ParentCode,String value,String icon)
    {
        this.KeyId=keyId;
        this.ParentCode=ParentCode;
        this.Value=value;
        this.Icon=icon;
        this.subList=new CityList();
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }


}
