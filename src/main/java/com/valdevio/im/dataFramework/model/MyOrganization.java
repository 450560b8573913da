/*
 * Records a user's membership of an organization, with a job title and a message count. The key is
 * derived rather than stored: getKeyId joins the parent id and the org id with an underscore on
 * each call, and getKeyFieldValue returns that value.
 */
package com.valdevio.im.dataFramework.model;

public class MyOrganization extends ModelBase {
    private String OrgId = "";
    private String ParentId = "";
    private String Job = "";
    private int messageCount = 0;

    public MyOrganization() {

    }

    /**
     * ParentId stays empty here, so the key starts as "_" followed by orgId until setParentId
     * fills in the owner.
     */
    public MyOrganization(String orgId, String job) {
        this.OrgId = orgId;
        this.Job = job;
    }

    @Override
    public Object getKeyFieldValue() {
        return this.getKeyId();
    }

    /**
     * KeyId
     *
     * @return KeyId
     */
    public String getKeyId() {
        // For example, ParentId "u1" and OrgId "o2" give "u1_o2"; ids that themselves contain "_"
        // can still produce the same key.
        return this.ParentId + "_" + this.OrgId;
    }



    /**
     * 所在组织
     *
     * @return
     */
    public String getOrgId() {
        return OrgId;
    }

    public void setOrgId(String orgId) {
        OrgId = orgId;
    }

    /**
     * 所属用户
     *
     * @return UserId
     */
    public String getParentId() {
        return this.ParentId;
    }

    public void setParentId(String value) {
        this.ParentId = value;
    }

    /**
     * 职位
     * @return
     */
    public String getJob() {
        return Job;
    }

    public void setJob(String job) {
        Job = job;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
