/*
 * Record of a request sent to the current user: a friend request, or a request to join a group, an
 * organization or a style club, told apart by Type. Each record holds a sender, a message and a
 * status that moves from STATUS_UNDO to pass, reject or ignore. Construction sets a random UUID
 * key and stamps RecordTime with the current time.
 */
package com.valdevio.im.dataFramework.model;

import java.util.Date;
import java.util.UUID;

public class AddFriendRecord extends ModelBase {
    private String KeyId = "";
    private String SenderId = "";
    private String Message = "";
    /**
     * The constructor replaces this null with the creation time, but setRecordTime may set it back
     * to null.
     */
    private Date RecordTime = null;
    /**
     * Holds a STATUS_* value; the default 0 is STATUS_UNDO, so a new record starts undecided.
     */
    private int Status = 0;

    private String Parent = "";
    /**
     * Holds a TYPE_* value; the default 0 is TYPE_FRIEND.
     */
    private int Type = 0;

    /**
     * setStatus does not check its argument, so values outside 0 to 3 are stored as given.
     */
    public static final int STATUS_UNDO = 0;
    public static final int STATUS_PASS = 1;
    public static final int STATUS_REJECT = 2;
    public static final int STATUS_IGNORE = 3;

    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_GROUP = 1;//申请加入群
    public static final int TYPE_ORG = 2;
    public static final int TYPE_STSYLE = 3;//申请加入风格会

    public AddFriendRecord() {
        this.KeyId = UUID.randomUUID().toString();
        this.RecordTime = new Date();
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String value) {
        KeyId = value;
    }

    public String getSenderId() {
        return SenderId;
    }

    public void setSenderId(String value) {
        SenderId = value;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String value) {
        Message = value;
    }

    public Date getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(Date value) {
        RecordTime = value;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int value) {
        Status = value;
    }

    public String getParent() {
        return Parent;
    }

    public void setParent(String parent) {
        Parent = parent;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
