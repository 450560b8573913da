/*
 * Records one group event, such as an apply, an invite or an invite to admin, with its sender,
 * message text, group id, time, status and parent. Type takes the TYPE_GROUP_ constants and Status
 * the STATUS_ constants; neither setter checks its value. The key is built on each call from
 * Parent, GroupId and MessageKeyId, and getKeyFieldValue returns it. The random UUID the
 * constructor puts in the KeyId field is therefore not what getKeyId or getKeyFieldValue report.
 */
package com.valdevio.im.dataFramework.model;

import java.util.Date;
import java.util.UUID;

public class GroupRecord extends ModelBase {
    /**
     * normal
     */
    public static final int TYPE_GROUP_NORNAL=0;
    /**
     * group apply
     */
    public static final int TYPE_GROUP_APPLY=2;
    /**
     * apply of group from user
     */
    public static final int TYPE_GROUP_FROM_APPLY=3;
    /**
     * group invite
     */
    public static final int TYPE_GROUP_FROM_INVITE=4;
    /**
     * group invite to admin
     */
    public static final int TYPE_GROUP_FROM_INVITE_ADMIN=5;

    /**
     * undo
     */
    public static final int STATUS_UNDO=0;
    /**
     * pass
     */
    public static final int STATUS_PASS=1;
    /**
     * reject
     */
    public static final int STATUS_REJECT=2;
    /**
     * ignore
     */
    public static final int STATUS_IGNORE=3;
    /**
     * done
     */
    public static final int STATUS_DONE=4;
    /**
     * go
     */
    public static final int STATUS_GO=5;

    /**
     * Holds the UUID set in the constructor, but getKeyId does not read it.
     */
    private String KeyId="";
    /**
     * get KeyId: parent + group id + message key id
     */
    public String getKeyId() {
        // Plain concatenation without separators: Parent "p", GroupId "g1" and MessageKeyId "m9"
        // give "pg1m9". The boundaries between the three ids cannot be recovered from the key, and
        // with all three unset the key is empty.
        return this.Parent+getGroupId()+getMessageKeyId();
    }

    private String MessageKeyId="";

    public String getMessageKeyId() {
        return MessageKeyId;
    }

    public void setMessageKeyId(String messageKeyId) {
        MessageKeyId = messageKeyId;
    }

    private String SenderId="";

    public String getSenderId() {
        return SenderId;
    }

    public void setSenderId(String value) {
        this.SenderId = value;
    }

    private String Message="";

    public String getMessage() {
        return Message;
    }

    public void setMessage(String value) {
        this.Message = value;
    }

    private String GroupId="";

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    private Date RecordTime=null;

    public Date getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(Date value) {
        this.RecordTime = value;
    }

    private int Status=0;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int value) {
        this.Status = value;
    }

    private String Parent="";

    public String getParent() {
        return Parent;
    }

    public void setParent(String parent) {
        Parent = parent;
    }

    private int Type=0;
    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    /**
     * RecordTime defaults to the moment of construction rather than null. Status and Type start at
     * 0, which are STATUS_UNDO and TYPE_GROUP_NORNAL.
     */
    public GroupRecord()
    {
        this.KeyId= UUID.randomUUID().toString();
        this.RecordTime=new Date();
    }

    @Override
    public Object getKeyFieldValue() {
        return getKeyId();
    }
}
