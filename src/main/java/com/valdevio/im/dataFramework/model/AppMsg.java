/*
 * Message item with title, cover, author, description and body. Type selects one of the Single,
 * Multi, Sub or Text layouts, and ParentID with subList lets a parent item hold its Sub children.
 * The stored key is RecordId, a random UUID for each instance, which is separate from KeyId, the
 * message identity that the second constructor can supply. IssueRange together with userids limits
 * who the item is addressed to. clone gives a shallow copy.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.AppMsgList;

import java.util.UUID;

public class AppMsg extends ModelBase implements Cloneable {
    /**
     * Allowed values of the Type field.
     */
    public static final String Single = "Single";
    public static final String Multi = "Multi";
    public static final String Sub = "Sub";
    public static final String Text = "Text";

    /**
     * Because RecordId is freshly generated, two objects built with the same KeyId still get
     * distinct store keys.
     */
    private String RecordId = "";
    private String AccountId = "";
    private String KeyId = "";
    private String Title = "";
    private String Cover = "";
    private String Author = "";
    private String ShowCover = "";
    private String Description = "";
    private String Contents = "";
    private String OriginalLink = "";
    private String Owner = "";
    private String CreateDate = "";
    private String ModifyDate = "";
    private String Type = "";//Single Multi Sub
    private String ParentID = "";
    private long Sort = 0;
    private String OrganId = "";
    private String UTCTime = "";
    /**
     * Read state as an int; isReaded treats only 1 as read.
     */
    private int Readed = 0;

    public static final int ISSUE_PUBLIC = 0;//发布范围:所有人
    public static final int ISSUE_MEMBER = 1;//发布范围:所有群成员
    public static final int ISSUE_DESIGNAT = 2;//发布范围:指定人员
    /**
     * Takes ISSUE_* values; userids matters together with ISSUE_DESIGNAT, and its string format is
     * not defined in this class.
     */
    private int IssueRange = 0;//0公开 1对群成员 2对部分人员
    private String userids = "";//部分人员的id

    /**
     * Transient, so Java serialization skips it. It starts as an empty list, so getSubList returns
     * non-null unless setSubList(null) was called.
     */
    private transient AppMsgList subList = new AppMsgList();

    public AppMsgList getSubList() {
        return subList;
    }

    public void setSubList(AppMsgList subList) {
        this.subList = subList;
    }

    public String getUTCTime() {
        return UTCTime;
    }

    public void setUTCTime(String UTCTime) {
        this.UTCTime = UTCTime;
    }

    public AppMsg() {
        this.RecordId = UUID.randomUUID().toString();
    }

    /**
     * A fresh RecordId is generated here too, so passing a keyId never reuses another record's
     * key.
     */
    public AppMsg(String keyId) {
        this.RecordId = UUID.randomUUID().toString();
        this.KeyId = keyId;
    }

    @Override
    public Object getKeyFieldValue() {
        return RecordId;
    }

    public String getRecordId() {
        return RecordId;
    }

    public void setRecordId(String value) {
        RecordId = value;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String value) {
        AccountId = value;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String value) {
        KeyId = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        Title = value;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String value) {
        Cover = value;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String value) {
        Author = value;
    }

    public String getShowCover() {
        return ShowCover;
    }

    public void setShowCover(String value) {
        ShowCover = value;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String value) {
        Description = value;
    }

    public String getContents() {
        return Contents;
    }

    public void setContents(String value) {
        Contents = value;
    }

    public String getOriginalLink() {
        return OriginalLink;
    }

    public void setOriginalLink(String value) {
        OriginalLink = value;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String value) {
        Owner = value;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String value) {
        CreateDate = value;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String value) {
        ModifyDate = value;
    }

    public String getType() {
        return Type;
    }

    public void setType(String value) {
        Type = value;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String value) {
        ParentID = value;
    }

    public long getSort() {
        return Sort;
    }

    public void setSort(long value) {
        Sort = value;
    }

    public String getOrganId() {
        return OrganId;
    }

    public void setOrganId(String value) {
        OrganId = value;
    }

    public boolean isReaded() {
        return Readed==1;
    }

    public void setReaded(int readed) {
        Readed = readed;
    }

    public int getReaded() {
        return Readed;
    }

    /**
     * super.clone copies fields one by one: the clone keeps the same RecordId and shares the same
     * subList object, so adding a sub item through one copy shows up in the other. Because the
     * class implements Cloneable, the catch branch is not reached, and the method therefore does
     * not return null.
     */
    @Override
    public AppMsg clone() {
        AppMsg item = null;
        try {
            item = (AppMsg) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }

    public int getIssueRange() {
        return IssueRange;
    }

    public void setIssueRange(int issueRange) {
        IssueRange = issueRange;
    }

    public String getUserids() {
        return userids;
    }

    public void setUserids(String userids) {
        this.userids = userids;
    }
}
