/*
 * Describes a country for a selection list: code, display name, per-language name fields, sort
 * order and a key. getShowName returns DisplayName and getCode returns Code. getIcon and
 * getKeyFieldValue both return null, so the ModelBase key is never taken from KeyId. All fields
 * start as null or zero, not as empty strings.
 */
package com.valdevio.im.dataFramework.model;

public class Country extends SelectBase {
    private String KeyId;

    private String Code;
    private String DisplayName;
    private String CN;
    private String HK;
    private String EN;
    private String JP;
    private int Sort;

    public Country()
    {

    }

    /**
     * Sets only the code and display name; KeyId and the language fields stay null.
     */
    public Country(String code,String displayName) {
        Code = code;
        DisplayName = displayName;
    }

    /**
     * Returns null even when KeyId is set, so code that goes through getKeyFieldValue gets no key
     * for a country.
     */
    @Override
    public Object getKeyFieldValue() {
        return null;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    /**
     * Always null; a country carries no icon.
     */
    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getCN() {
        return CN;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public String getHK() {
        return HK;
    }

    public void setHK(String HK) {
        this.HK = HK;
    }

    public String getEN() {
        return EN;
    }

    public void setEN(String EN) {
        this.EN = EN;
    }

    public String getJP() {
        return JP;
    }

    public void setJP(String JP) {
        this.JP = JP;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    @Override
    public String getShowName() {
        return DisplayName;
    }
}
