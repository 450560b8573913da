package com.valdevio.im.util.MessageEntity.systemMessage;

/**
 * An activity or meeting notice. Fields after the base type field, read in fixed order: target
 * (the activity or meeting) id, target name, sender id, sender name.
 */
public class DefaultMessageItem extends SystemMessageItem {
    private String targetId;
    private String targetName;
    private String senderId;
    private String senderName;

    @Override
    public int read(String[] data) {
        int index = super.read(data);
        if (data.length > index) {
            targetId = data[index++];
        }
        if (data.length > index) {
            targetName = data[index++];
        }
        if (data.length > index) {
            senderId = data[index++];
        }
        if (data.length > index) {
            senderName = data[index++];
        }
        return index;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }
}
