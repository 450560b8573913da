/*
 * Holds one sponsor record: a generated key, the owning organization id, a sort value, an image
 * URL, a name and a web site. Each value has a plain getter and setter.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 赞助商
 * 
 */
public class Sponsor extends ModelBase {

	private String KeyId = "";
    public Sponsor ()
    {
        // A random UUID key is assigned on creation; setKeyId overwrites it.
        KeyId = UUID.randomUUID().toString();
    }

    public Object getKeyFieldValue()
    {
        return KeyId;
    }

    public String getKeyId() {
        return KeyId ;
    }
    public void setKeyId(String value) {
        // The assignment runs only when the reference differs; either way the field ends up equal
        // to value.
        if (this.KeyId != value) {
            this.KeyId = value;
        }
    }

    private String OrganizationId = "";
    public String getOrganizationId(){
        return OrganizationId ;
    }
    public void setOrganizationId(String value) {
        if (this.OrganizationId != value) {
            this.OrganizationId = value;
        }
    }

    /**
     * Defaults to 99 when no sort value is set.
     */
    private int Sort = 99;
    public int getSort(){
        return Sort ;
    }
    public void setSort(int value) {
        if (this.Sort != value) {
            this.Sort = value;
        }
    }

    private String ImageUrl = "";
    public String getImageUrl(){
        return ImageUrl ;
    }
    public void setImageUrl(String value) {
        if (this.ImageUrl != value) {
            this.ImageUrl = value;
        }
    }

    private String Name = "";
    public String getName(){
        return Name ;
    }
    public void setName(String value) {
        if (this.Name != value) {
            this.Name = value;
        }
    }

    private String WebSite = "";
    public String getWebSite(){
        return WebSite ;
    }
    public void setWebSite(String value) {
        if (this.WebSite != value) {
            this.WebSite = value;
        }
    }
}
