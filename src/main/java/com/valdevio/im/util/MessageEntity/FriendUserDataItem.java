/*
 * Reads the five caret-separated fields of a friend request or reply payload (key id, sender id,
 * name, head image and message) into an object with getters and setters. The constants name the
 * friend actions that carry this payload.
 */
package com.valdevio.im.util.MessageEntity;

import com.valdevio.im.util.IUserDataReader;

public class FriendUserDataItem implements IUserDataReader {

    public static final String ACTION_FRIEND_INVITE = "invite";//发给后台的邀请好友CMD
    public static final String ACTION_FRIEND_PASS = "invitepass";//后台通知给好友，有人同意加为好友
    public static final String ACTION_FRIEND_REJECT = "invitereject";//后台通知给好友，有人拒绝加为好友
    public static final String ACTION_FRIEND_DELETE = "deletefriend";//删除好友


    private String keyid;
    private String senderid;
    private String sendername;
    private String senderhead;
    private String message;

    public String getKeyid() {
        return keyid;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getSenderhead() {
        return senderhead;
    }

    public void setSenderhead(String senderhead) {
        this.senderhead = senderhead;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Assigns elements by position in the order keyid, senderid, sendername, senderhead, message,
     * and stops at the end of the array, leaving later fields as they were. The post-increment in
     * the return hands back index before it changes, so the result is the count taken, 0 to 5.
     */
    @Override
    public int read(String[] data) {
        int index = 0;
        if(data.length>index){
            this.keyid = data[index++];
        }
        if(data.length>index){
            this.senderid = data[index++];
        }
        if(data.length>index){
            this.sendername = data[index++];
        }
        if(data.length>index){
            this.senderhead = data[index++];
        }
        if(data.length>index){
            this.message = data[index++];
        }
        return index++;
    }
}
