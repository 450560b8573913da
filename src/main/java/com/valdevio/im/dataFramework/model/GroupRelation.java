/*
 * Ties a parent id to a group id with the member's role and a setting string. Its key is parentId
 * and groupId joined by an underscore, built on each call, and getKeyFieldValue returns it, so
 * changing either id changes the key. All four fields start as empty strings.
 */
package com.valdevio.im.dataFramework.model;

public class GroupRelation extends ModelBase {
    private String parentId="";
    /**
     * @return Primary Key: parentId_groupId
     */
    public String getKeyId() {
        // For parentId "p1" and groupId "g1" the key is "p1_g1"; with neither set it is just "_".
        return parentId+"_"+groupId;
    }

    public String getParentId() {
        return parentId;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    private String groupId="";
    /**
     * @return GroupId: GroupId
     */
    public String getGroupId() {
        return groupId;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    private String MemberRole="";
    /**
     * @return Member Role
     */
    public String getMemberRole() {
        return MemberRole;
    }
    public void setMemberRole(String role) {
        MemberRole = role;
    }

    /**
     * Raw setting text; nothing in this class parses it.
     */
    private String setting="";
    /**
     * @return Setting
     */
    public String getSetting() {
        return setting;
    }
    public void setSetting(String setting) {
        this.setting = setting;
    }

    public GroupRelation()
    {
    }

    public GroupRelation(String parentId,String groupId,String role) {
        this.parentId=parentId;
        this.groupId=groupId;
        this.MemberRole=role;
    }

    @Override
    public Object getKeyFieldValue() {
        return getKeyId();
    }
}
