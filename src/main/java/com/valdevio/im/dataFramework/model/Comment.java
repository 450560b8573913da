/*
 * Represents a comment on a post, organization service, organization activity or product, with
 * author details, text, target id, photos and a nested list of replies. It implements IComment by
 * mapping getToUserId to TargetId and returning null from getToUserName, so IComment callers must
 * cope with a missing recipient name. The small author icon is derived from UserIcon the first
 * time it is read and then cached in UserSmallIcon. Each new comment gets a random UUID key, which
 * getKeyFieldValue reports.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.CommentList;

import java.util.UUID;

/**
 * comment model
 */
public class Comment extends ModelBase implements IComment {

    /**
     * The recipient is taken to be TargetId; there is no separate recipient field.
     */
    @Override
    public String getToUserId(){
        return TargetId;
    }

    /**
     * Always null, since no recipient name is stored.
     */
    @Override
    public String getToUserName() {
        return null;
    }

    /**
     * post type
     */
    public static final int TYPE_POST=0;
    /**
     * organization service type
     */
    public static final int TYPE_ORGSERVICE=1;
    /**
     * organization activity type
     */
    public static final int TYPE_ORGACTIVITY=2;
    /**
     * product type
     */
    public static final int TYPE_PRODUCT=3;

    /**
     * none type
     */
    public static final int TYPE_NONE=-1;

    private String KeyId = "";
    /**
     * @return KeyId: Primary Key
     */
    public String getKeyId() {
        return KeyId;
    }
    public void setKeyId(String value) {
        this.KeyId=value;
    }

    private String ParentId = "";
    /**
     * @return Parent Id
     */
    public String getParentId() {
        return ParentId;
    }
    public void setParentId(String value) {
        this.ParentId=value;
    }

    /**
     * Matches the TYPE_ constants (0 post, 1 organization service, 2 organization activity, 3
     * product, -1 none); setType accepts any int without checking.
     */
    private int Type = 0;
    /**
     * @return Comment Type:0.Post 1.OrgService 2.OrgActivity 3.Product
     */
    public int getType() {
        return Type;
    }
    public void setType(int value) {
        this.Type=value;
    }

    private String Content = "";
    /**
     * @return Content
     */
    @Override
    public String getContent() {
        return Content;
    }
    public void setContent(String value) {
        this.Content=value;
    }

    private String TargetId = "";
    /**
     * @return Target Id
     */
    public String getTargetId() {
        return TargetId;
    }
    public void setTargetId(String value) {
        this.TargetId=value;
    }

    private String RecordTime = "";
    /**
     * @return Record Time
     */
    public String getRecordTime() {
        return RecordTime;
    }
    public void setRecordTime(String value) {
        this.RecordTime=value;
    }

    private String UserId = "";
    /**
     * @return User Id
     */
    @Override
    public String getUserId() {
        return UserId;
    }
    public void setUserId(String value) {
        this.UserId=value;
    }

    private String Tag = "";
    /**
     * @return Tag
     */
    public String getTag() {
        return Tag;
    }
    public void setTag(String value) {
        this.Tag=value;
    }

    private String Tag2 = "";
    /**
     * @return Tag2
     */
    public String getTag2() {
        return Tag2;
    }
    public void setTag2(String value) {
        this.Tag2=value;
    }

    private String UserIcon = "";
    /**
     * @return UserIcon: UserIcon
     */
    public String getUserIcon() {
        return UserIcon;
    }
    public void setUserIcon(String userIcon) {
        UserIcon = userIcon;
    }

    private String UserName = "";
    /**
     * @return UserName: UserName
     */
    @Override
    public String getUserName() {
        return UserName;
    }
    public void setUserName(String userName) {
        UserName = userName;
    }

    private String UserSmallIcon = "";
    /**
     * @return UserSmallIcon: UserSmallIcon, derived from UserIcon when not set
     */
    public String getUserSmallIcon() {
        // Runs only while no small icon is stored and UserIcon is non-empty. It replaces each
        // occurrence of UserId plus ".jpg" with the same name prefixed by "150_", so UserId "u1"
        // and UserIcon "img/u1.jpg" give "img/150_u1.jpg". If UserIcon lacks that file name, the
        // result equals UserIcon. Because the value is cached, later changes to UserIcon or UserId
        // are not seen unless setUserSmallIcon clears it first.
        if((UserSmallIcon==null || UserSmallIcon.isEmpty()) && UserIcon!=null && !UserIcon.isEmpty()) {
            String tmp=this.UserId+".jpg";
            UserSmallIcon=UserIcon.replace(tmp,"150_"+tmp);
        }
        return UserSmallIcon;
    }
    public void setUserSmallIcon(String userSmallIcon) {
        UserSmallIcon = userSmallIcon;
    }

    /**
     * The constructor leaves both the reply list and Photos null, so their getters return null
     * until a setter runs.
     */
    private CommentList SubList;

    public AttachmentList getPhotos() {
        return Photos;
    }

    public void setPhotos(AttachmentList photos) {
        Photos = photos;
    }

    private AttachmentList Photos;

    public CommentList getSubList() {
        return SubList;
    }

    public void setSubList(CommentList subList) {
        SubList = subList;
    }


    /**
     * A numeric time kept beside the string RecordTime; the two setters are independent, so
     * nothing keeps the values in step.
     */
    private long UTCTime;

    public long getUTCTime() {
        return UTCTime;
    }

    public void setUTCTime(long UTCTime) {
        this.UTCTime = UTCTime;
    }

    /**
     * comment ctor
     */
    public Comment()
    {
        // Random UUID key; all other fields keep their defaults.
        this.KeyId= UUID.randomUUID().toString();
    }
    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

}
