/*
 * Represents a review on a post, exposed through IComment with author and recipient ids and names,
 * plus head fields read only through their own getters. The constructor gives each new review a
 * random UUID key. isShow decides visibility by comparing two ids with UserId and ToUserId.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class Review extends ModelBase implements IComment {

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

    private String Contents = "";
    public String getContents() {
        return this.Contents;
    }

    public void setContents(String value) {
        this.Contents = value;
    }

    private String PostId = "";
    public String getPostId() {
        return this.PostId;
    }

    public void setPostId(String value) {
        this.PostId = value;
    }

    private String ToUserId = "";
    @Override
    public String getToUserId() {
        return this.ToUserId;
    }

    public void setToUserId(String value) {
        this.ToUserId = value;
    }

    private String UserId = "";
    @Override
    public String getUserId() {
        return this.UserId;
    }

    public void setUserId(String value) {
        this.UserId = value;
    }

    /**
     * Held as a long and defaulting to 0; no values are interpreted in this class.
     */
    private long Status = 0;
    public long getStatus() {
        return this.Status;
    }

    public void setStatus(long value) {
        this.Status = value;
    }

    private String RecordDate = "";
    public String getRecordDate() {
        return this.RecordDate;
    }

    public void setRecordDate(String value) {
        this.RecordDate = value;
    }

    public Review() {
        this.KeyId = UUID.randomUUID().toString();
    }

    /**
     * Visible when the account wrote the review, when the review is addressed to the account, or
     * when authId wrote it with no recipient. Example: with UserId "a", ToUserId "", authId "a"
     * and accounId "b", the third clause gives true; with ToUserId "c" instead, it gives false.
     * equals is called on the stored fields, so UserId and ToUserId must not be null, while a null
     * argument just compares false.
     */
    public boolean isShow(String authId, String accounId)
    {
        return this.getUserId().equals(accounId) || this.getToUserId().equals(accounId) || (this.getUserId().equals(authId) && this.getToUserId().equals(""));
    }

    private String UserName = "";
    @Override
    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    private String UserHead = "";
    public String getUserHead() {
        return UserHead;
    }

    public void setUserHead(String userHead) {
        UserHead = userHead;
    }

    private String ToUserName = "";
    @Override
    public String getToUserName() {
        return ToUserName;
    }

    /**
     * Returns the same Contents field as getContents, so both getters always agree.
     */
    @Override
    public String getContent() {
        return Contents;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    private String ToUserHead = "";
    public String getToUserHead() {
        return ToUserHead;
    }

    public void setToUserHead(String toUserHead) {
        ToUserHead = toUserHead;
    }
}
