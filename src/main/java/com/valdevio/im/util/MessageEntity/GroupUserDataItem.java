/*
 * Holds the eight positional fields of a group-related payload: key id, sender id, sender name and
 * head, group id, name and head, and a message. read takes an array already split on "^" and fills
 * the fields in that fixed order, so a producer of this payload has to emit them in the same
 * order. The constants are the group action names this payload goes with.
 */
package com.valdevio.im.util.MessageEntity;

import com.valdevio.im.util.IUserDataReader;

public class GroupUserDataItem implements IUserDataReader {

    public static final String ACTION_GROUP_APPLY = "applygroup";//申请加群cmd
    public static final String ACTION_GROUP_APPLY_PASS = "groupconfirm";//有人同意 加群申请
    public static final String ACTION_GROUP_APPLY_REJECT = "groupreject";//有人拒接 加群申请

    public static final String ACTION_GROUP_CHANGEOWNER = "changeowner";//群主转移 成功
    public static final String ACTION_GROUP_AUTOJOIN = "groupautojoin";// 通知进公群了
    public static final String ACTION_GROUP_DISMISS = "dismiss";// 群被解散了

    public static final String ACTION_GROUP_INVITE2 = "invitemyfriends";//管理员邀请 朋友加群


    public static final String ACTION_GROUP_INVITE_ADMIN = "groupinvite";//收到邀请信息，即收到groupinvite,问所有管理员邀请传递的好友是否可加入群
    public static final String ACTION_GROUP_INVITE_REJECT = "rejectinvite";//如果其中一人拒绝了该邀请，就告诉邀请人哪些管理员同意了哪些管理员拒绝了
    public static final String ACTION_GROUP_AGREEINVITATION = "agreeinvitation";//如果所有人都同意了，就告诉邀请人

    /**
     * "kickoff" and "ownerkickoff" also appear among ChatMessageUserData's type codes, so a bare
     * string comparison cannot tell which class a value belongs to.
     */
    public static final String ACTION_GROUP_KICKOFF = "kickoff";//踢人出群
    public static final String ACTION_GROUP_OWNERKICKOFF = "ownerkickoff";//群主踢管理员出群



    private String keyId;
    private String sendId;
    private String senderName;
    private String senderHead;
    private String groupId;
    private String groupName;
    private String groupHead;
    private String message;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderHead() {
        return senderHead;
    }

    public void setSenderHead(String senderHead) {
        this.senderHead = senderHead;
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

    public String getGroupHead() {
        return groupHead;
    }

    public void setGroupHead(String groupHead) {
        this.groupHead = groupHead;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Eight guarded steps copy elements in field order. With a six-element array, keyId through
     * groupName are set, groupHead and message keep their old values, and 6 is returned. A message
     * containing "^" has already been cut into extra elements, and only the first of them is kept.
     */
    @Override
    public int read(String[] data) {
        int index = 0;
        if(data.length>index){
            this.keyId = data[index++];
        }
        if(data.length>index){
            this.sendId = data[index++];
        }
        if(data.length>index){
            this.senderName = data[index++];
        }
        if(data.length>index){
            this.senderHead = data[index++];
        }
        if(data.length>index){
            this.groupId = data[index++];
        }
        if(data.length>index){
            this.groupName = data[index++];
        }
        if(data.length>index){
            this.groupHead = data[index++];
        }
        if(data.length>index){
            this.message = data[index++];
        }
        return index;
    }
}
