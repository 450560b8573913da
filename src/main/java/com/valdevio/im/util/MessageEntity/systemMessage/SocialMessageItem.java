/*
 * Reads a social-circle system message from a positional string array. read first lets
 * SystemMessageItem take the type from element 0, then fills ownerId, SocialId, SenderId, ReplyId
 * and TopicId in that order while elements remain, and returns the index after the last one
 * consumed.
 */
package com.valdevio.im.util.MessageEntity.systemMessage;

public class SocialMessageItem extends SystemMessageItem{
    private String TopicId;
    private String ReplyId;
    private String SenderId;
    private String SocialId;
    private String ownerId;

    @Override
    public int read(String[] data) {
        // Each field is read only if its position exists. For example, an array of length 3 sets
        // type, ownerId and SocialId, leaves SenderId, ReplyId and TopicId null, and returns 3.
        int index = super.read(data);
        if (data.length > index) {
            ownerId = data[index++];
        }
        if (data.length > index) {
            SocialId = data[index++];
        }
        if (data.length > index) {
            SenderId = data[index++];
        }
        if (data.length > index) {
            ReplyId = data[index++];
        }
        if (data.length > index) {
            TopicId = data[index++];
        }
        return index;
    }

    public String getTopicId() {
        return TopicId;
    }

    public void setTopicId(String topicId) {
        TopicId = topicId;
    }

    public String getReplyId() {
        return ReplyId;
    }

    public void setReplyId(String replyId) {
        ReplyId = replyId;
    }

    public String getSenderId() {
        return SenderId;
    }

    public void setSenderId(String senderId) {
        SenderId = senderId;
    }

    public String getSocialId() {
        return SocialId;
    }

    public void setSocialId(String socialId) {
        SocialId = socialId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
