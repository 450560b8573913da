package com.yuntongxun.ecsdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the IM SDK's group notice (com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage):
 * a member joined, quit, was invited or removed, or the group was dismissed. Each type has its
 * subclass, but DISMISS, which comes as this class; member is the account concerned and
 * dateCreated is in epoch ms.
 */
public class ECGroupNoticeMessage implements Parcelable {

    public enum ECGroupMessageType {INVITE, JOIN, QUIT, REMOVE_MEMBER, DISMISS, REPLY_INVITE, REPLY_JOIN}

    private final ECGroupMessageType type;
    private String msgId;
    private String groupId;
    private String groupName;
    private String member;
    private String nickName;
    private long dateCreated;

    public ECGroupNoticeMessage(ECGroupMessageType type) {
        this.type = type;
    }

    public ECGroupMessageType getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(msgId);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(member);
        dest.writeString(nickName);
        dest.writeLong(dateCreated);
    }
}
