/*
 * Plain data holder pairing an honor with its organization. It is filled either by the
 * two-argument constructor or by the no-argument one plus setters.
 */
package com.valdevio.im.adapter;

/**
 * 荣誉对象
 *
 */
public class HonorItem {

    /**
     * 荣誉
     */
    private String honor;
    
    /**
     * 组织
     */
    private String organization;
    
    public HonorItem() {
    }
    
    public HonorItem(String honor,String organization) {
        this.honor = honor;
        this.organization = organization;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
