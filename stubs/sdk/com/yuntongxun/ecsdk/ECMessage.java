package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Stand-in for the IM SDK's message (com.yuntongxun.ecsdk.ECMessage): a chat message as the app
 * builds it for sending, and as the relay of the stand-in server hands it back. Equality is
 * identity: the app keys a map with a message before sendMessage gives it its id.
 */
public class ECMessage implements Parcelable {

    public enum Type {TXT, IMAGE, VOICE, FILE}

    public enum Direction {SEND, RECEIVE}

    public enum MessageStatus {SENDING, SUCCESS, FAILED}

    private Type type;
    private String msgId;
    private String form;
    private String to;
    private String sessionId;
    private long msgTime;
    private Direction direction;
    private MessageStatus msgStatus;
    private ECMessageBody body;
    private String userData;

    /**
     * A new message gets an id at once, so that one saved without being sent still has a key.
     */
    public static ECMessage createECMessage(Type type) {
        ECMessage message = new ECMessage();
        message.type = type;
        message.msgId = newMsgId();
        message.msgTime = System.currentTimeMillis();
        message.direction = Direction.SEND;
        message.msgStatus = MessageStatus.SENDING;
        return message;
    }

    static String newMsgId() {
        return UUID.randomUUID().toString();
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * The sender's account ("Form" is how the SDK spells it).
     */
    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(msgId);
        dest.writeString(form);
        dest.writeString(to);
        dest.writeString(sessionId);
        dest.writeLong(msgTime);
        dest.writeString(userData);
    }
}
