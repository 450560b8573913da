/*
 * Holds one product type entry, which can nest child entries through its own list, and gives
 * SelectBase its key, code and display text. A new instance gets a random UUID as its key, and the
 * display name is the Value field.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.ProductTypeList;

import java.util.UUID;

public class ProductType extends SelectBase {


    /**
     * Starts empty, but the constructor replaces it with a random UUID string, so a new instance
     * keeps a non-empty key unless setKeyId overwrites it.
     */
    private String KeyId = "";
    @Override
    public Object getKeyFieldValue() {
        return this.KeyId;
    }

    private String Code = "";
    private String ParentCode = "";

    private String Value = "";

    private String Language = "";

    private String Icon = "";

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public void setKeyId(String value) {
        this.KeyId = value;
    }

    public String getKeyId() {
        return this.KeyId;
    }

    @Override
    public String getCode() {
        return this.Code;
    }

    public void setCode(String value) {
        this.Code = value;
    }

    public String getParentCode() {
        return this.ParentCode;
    }

    public void setParentCode(String value) {
        this.ParentCode = value;
    }

    public String getValue() {
        return this.Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    public String getLanguage() {
        return this.Language;
    }

    public void setLanguage(String value) {
        this.Language = value;
    }

    @Override
    public String getShowName() {
        return this.getValue();
    }

    /**
     * Null until setSubList is called, so code walking the tree has to check for null before
     * descending.
     */
    private ProductTypeList subList;

    public ProductTypeList getSubList() {
        return subList;
    }

    public void setSubList(ProductTypeList subList) {
        this.subList = subList;
    }

    private int Sort = 0;

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    private int IsChild = 0;

    public int getIsChild() {
        return IsChild;
    }

    public void setIsChild(int isChild) {
        IsChild = isChild;
    }

    public ProductType() {
        this.KeyId = UUID.randomUUID().toString();
    }

    /**
     * Only the exact value 1 counts as a child; the default 0, and any other number such as 2,
     * returns false.
     */
    public boolean checkIsChild()
    {
        return this.IsChild == 1;
    }
}
