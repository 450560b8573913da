/*
 * Holds one honor record of an organization as a plain bean with a getter and setter for each
 * field. Each new instance gets a random UUID as KeyId, and getKeyFieldValue returns that same
 * KeyId as its ModelBase key. setKeyId can replace it, for example with an id that was loaded from
 * storage.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 组织荣誉
 */
public class Honor  extends ModelBase{

    /**
     * Every String field here starts as an empty string, so getters return "" rather than null
     * unless a setter is given null.
     */
    private String KeyId = "";

    private String Title = "" ;

    private String OrganizationId = "" ;

    private String Contents = "" ;

    private String Timer = "" ;

    private String ImageUrl = "" ;

    private String WebSite = "" ;

    /**
     * Sort starts at 99 when no value is set.
     */
    private int Sort = 99 ;

    public Honor() {
        KeyId = UUID.randomUUID().toString() ;
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String KeyId) {
        this.KeyId = KeyId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getOrganizationId() {
        return OrganizationId;
    }

    public void setOrganizationId(String OrganizationId) {
        this.OrganizationId = OrganizationId;
    }

    public String getContents() {
        return Contents;
    }

    public void setContents(String Contents) {
        this.Contents = Contents;
    }

    public String getTimer() {
        return Timer;
    }

    public void setTimer(String Timer) {
        this.Timer = Timer;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

    public String getWebSite() {
        return WebSite;
    }

    public void setWebSite(String WebSite) {
        this.WebSite = WebSite;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int Sort) {
        this.Sort = Sort;
    }

}
