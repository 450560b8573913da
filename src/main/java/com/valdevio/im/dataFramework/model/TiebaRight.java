/*
 * Holds the permission flags for one group, linked by ParentId and TiebaId, with a generated key.
 * Each permission is stored as an int with a plain getter and setter, plus an isCanX method that
 * turns it into a boolean. Callers can use either the raw value or the boolean view. Every flag
 * starts at 0, which each isCanX reports as false.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 群组权限
 */
public class TiebaRight extends ModelBase {

    private String KeyId = "";
    public TiebaRight()
    {
        // Gets a random UUID key on creation, replaceable through setKeyId.
        KeyId = UUID.randomUUID().toString();
    }

    public Object getKeyFieldValue()
    {
        return KeyId;
    }

    public String getKeyId() {
        return KeyId;
    }
    public void setKeyId(String value) {
        // Assigns only when the reference differs; the field ends up equal to value either way.
        if (this.KeyId != value) {
            this.KeyId = value;
        }
    }

    private String ParentId = "";
    public String getParentId() {
        return ParentId;
    }
    public void setParentId(String value) {
        if (this.ParentId != value) {
            this.ParentId = value;
        }
    }

    private String TiebaId = "";
    public String getTiebaId(){
        return TiebaId;
    }
    public void setTiebaId(String value) {
        if (this.TiebaId != value) {
            this.TiebaId = value;
        }
    }

    private int CanBuild = 0;
    public int getCanBuild(){
        return CanBuild ;
    }
    public void setCanBuild(int value) {
        if (this.CanBuild != value) {
            this.CanBuild = value;
        }
    }
    /**
     * Any non-zero value counts as allowed, so 1, 2 and -1 all give true and only 0 gives false.
     * VCard's own flag checks instead require exactly 1.
     */
    public boolean isCanBuild() { return CanBuild != 0;}

    private int CanReply = 0;
    public int getCanReply(){
        return CanReply ;
    }
    public void setCanReply(int value) {
        if (this.CanReply != value) {
            this.CanReply = value;
        }
    }
    /**
     * Same non-zero rule as isCanBuild: for example, CanReply 3 reports true.
     */
    public boolean isCanReply() { return CanReply != 0;}

    private int CanAttention = 0;
    public int getCanAttention(){
        return CanAttention ;
    }
    public void setCanAttention(int value) {
        if (this.CanAttention != value) {
            this.CanAttention = value;
        }
    }
    public boolean isCanAttention() { return CanAttention != 0;}

    private int CanCancelAttention = 0;
    public int getCanCancelAttention(){
        return CanCancelAttention ;
    }
    public void setCanCancelAttention(int value) {
        if (this.CanCancelAttention != value) {
            this.CanCancelAttention = value;
        }
    }
    public boolean isCanCancelAttention() { return CanCancelAttention != 0;}

    private int CanDelete = 0;
    public int getCanDelete(){
        return CanDelete ;
    }
    public void setCanDelete(int value) {
        if (this.CanDelete != value) {
            this.CanDelete = value;
        }
    }
    /**
     * Same non-zero rule as the other isCanX methods.
     */
    public boolean isCanDelete() { return CanDelete != 0;}

    private int CanClose = 0;
    public int getCanClose(){
        return CanClose ;
    }
    public void setCanClose(int value) {
        if (this.CanClose != value) {
            this.CanClose = value;
        }
    }
    public boolean isCanClose() { return CanClose != 0;}

    private int CanModify = 0;
    public int getCanModify(){
        return CanModify ;
    }
    public void setCanModify(int value) {
        if (this.CanModify != value) {
            this.CanModify = value;
        }
    }
    public boolean isCanModify() { return CanModify != 0;}
}
