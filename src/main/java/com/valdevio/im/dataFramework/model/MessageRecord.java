/*
 * Holds one message record for the messaging model. The no-argument constructor gives each new
 * record a random UUID key and the current time. getKeyFieldValue hands that key to ModelBase.
 * Status, Type and SubType hold the int codes declared as constants below, but the setters store
 * any int without checking it against them. The sender and target ids and names, the parent id and
 * the message-key id are plain strings that start empty.
 */
package com.valdevio.im.dataFramework.model;

import java.util.Date;
import java.util.UUID;

public class MessageRecord extends ModelBase {

	/**
	 * Codes stored in Status, where a new record starts at STATUS_UNDO; as the getter's comment
	 * says, 0 is unhandled, 1 is ignored and 2 is handled.
	 */
	public static final int STATUS_UNDO = 0;

    public static final int STATUS_IGNORE = 1;

    public static final int STATUS_DONE = 2;

    /**
     * Codes stored in Type; a new record starts as TYPE_SYSTEM until setType changes it.
     */
    public static final int TYPE_SYSTEM = 0;

    public static final int TYPE_FRIEND = 1;

    public static final int TYPE_GROUP = 2;

	/**
	 * Codes stored in SubType; a new record starts as SUB_TYPE_ACTIVITY.
	 */
	public static final int SUB_TYPE_ACTIVITY = 0;

	public static final int SUB_TYPE_MEETING = 1;

	private String KeyId = "";
	/**
	 * MessageKeyId is a separate id from KeyId, which is this record's own key returned by
	 * getKeyFieldValue.
	 */
	private String MessageKeyId = "";
	private String SenderId = "";
	private String TargetId = "";
	private String Message = "";
	private Date RecordTime = null;
	private int Status = STATUS_UNDO;
	private String Parent = "";
	private int Type = TYPE_SYSTEM;
	private String SenderName = "";
	private String TargetName = "";
	private int SubType = SUB_TYPE_ACTIVITY;
	/**
	 * Tag has no initializer, so unlike the other strings it is null until setTag is called.
	 */
	private String Tag;

	/**
	 * Each call draws a new UUID, so records built here get distinct keys unless setKeyId
	 * overwrites them. RecordTime is the moment of construction until setRecordTime replaces it.
	 */
	public MessageRecord() {
		this.KeyId = UUID.randomUUID().toString();
		this.RecordTime = new Date();
	}

	/**
	 * The key is KeyId itself, so calling setKeyId also changes the file name that
	 * ModelBase.createSmallIcon searches for.
	 */
	@Override
	public Object getKeyFieldValue() {
		return this.getKeyId();
	}
	
	/**
	 * 消息KeyId
	 *
	 * @return KeyId
	 */
	public String getKeyId() {
		return this.KeyId;
	}

	/**
	 * 消息KeyId
	 *
	 * @param value KeyId
	 */
	public void setKeyId(String value) {
		this.KeyId = value;
	}

	/**
	 * 来源Id，如果是自己发出则是自己的Id
	 *
	 * @return SenderId
	 */
	public String getSenderId() {
		return this.SenderId;
	}

	/**
	 * 来源Id，如果是自己发出则是自己的Id
	 *
	 * @param value SenderId
	 */
	public void setSenderId(String value) {
		this.SenderId = value;
	}



	/**
	 * 消息
	 *
	 * @return Message
	 */
	public String getMessage() {
		return this.Message;
	}

	/**
	 * 消息
	 *
	 * @param value Message
	 */
	public void setMessage(String value) {
		this.Message = value;
	}

	/**
	 * 记录时间
	 *
	 * @return RecordTime
	 */
	public Date getRecordTime() {
		return this.RecordTime;
	}

	/**
	 * 记录时间
	 *
	 * @param value RecordTime
	 */
	public void setRecordTime(Date value) {
		this.RecordTime = value;
	}

	/**
	 * 处理状态(0未处理，1已忽略，2已处理)
	 *
	 * @return Status
	 */
	public int getStatus() {
		return this.Status;
	}

	/**
	 * 处理状态(0未处理，1已忽略，2已处理)
	 *
	 * @param value Status
	 */
	public void setStatus(int value) {
		this.Status = value;
	}

	/**
	 * 父记录Id
	 *
	 * @return Parent
	 */
	public String getParent() {
		return this.Parent;
	}

	/**
	 * 父记录Id
	 *
	 * @param parent
	 *            Parent
	 */
	public void setParent(String parent) {
		Parent = parent;
	}

	/**
	 * 类型
	 *
	 * @return Type
	 */
	public int getType() {
		return this.Type;
	}

	/**
	 * 类型
	 *
	 * @param type
	 *            Type
	 */
	public void setType(int type) {
		Type = type;
	}

	/**
	 * 消息MessageId
	 *
	 * @return
	 */
	public String getMessageKeyId() {
		return MessageKeyId;
	}

	/**
	 * 消息MessageId
	 *
	 * @param messageKeyId
	 */
	public void setMessageKeyId(String messageKeyId) {
		MessageKeyId = messageKeyId;
	}


	/**
	 * 用于标记接收方
	 * @return
	 */
	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	/**
	 * 目标Id，如果是别人发出来，则是自己的Id
	 *
	 * @return
	 */
	public String getTargetId() {
		return TargetId;
	}

	public void setTargetId(String targetId) {
		TargetId = targetId;
	}

	public String getSenderName() {
		return SenderName;
	}

	public void setSenderName(String senderName) {
		SenderName = senderName;
	}

	public String getTargetName() {
		return TargetName;
	}

	public void setTargetName(String targetName) {
		TargetName = targetName;
	}

	public int getSubType() {
		return SubType;
	}

	public void setSubType(int subType) {
		SubType = subType;
	}

}
