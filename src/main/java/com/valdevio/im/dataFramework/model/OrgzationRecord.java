/*
 * Holds one organization record, such as a system message, a join application or an invitation,
 * with its sender, message, time, processing status, parent, icon, name, contact and two 0/1
 * flags. Type takes a TYPE_ constant and Status a STATUS_ constant; checkIsMain and checkIsMobile
 * turn the integer flags into booleans, treating only 1 as true.
 */
package com.valdevio.im.dataFramework.model;

import java.util.Date;
import java.util.UUID;

public class OrgzationRecord extends ModelBase{

	/**
	 * Processing states for Status; STATUS_HANDLED is -1, outside the 0 to 5 range of the others.
	 */
	public static final int STATUS_UNDO = 0;//待处理
	public static final int STATUS_PASS = 1;
	public static final int STATUS_REJECT = 2;
	public static final int STATUS_IGNORE = 3;
	public static final int STATUS_INVALID = 4;//申请入会组织已经成立，申请入会无效
	public static final int STATUS_DONE = 5;
	public static final int STATUS_HANDLED = -1;
	
	/**
	 * 组织消息类型：系统消息
	 */
	public static final int TYPE_MSG = 0;
	public static final int TYPE_APPLY_JOIN = 1;
	public static final int TYPE_INVITATION_JOIN = 2;
	
	private String KeyId;
	private String SenderId;
	private String Message;
	private Date RecordTime;
	private int Status;
	private String Parent;
	private int Type;
	private String Icon;
	private String Name;
	private int IsMain;
	private String Contact;
	private int IsMobile;
	
	public OrgzationRecord() {
		super();
		// Strings start empty, the key becomes a random UUID, RecordTime is the moment of
		// creation, and a new record is an unprocessed system message; IsMain and IsMobile start
		// at 0, so both checks return false.
		KeyId=SenderId=Message=Parent=Icon=Name=Contact="";
		KeyId = UUID.randomUUID().toString();
		RecordTime = new Date();
		Status = STATUS_UNDO;
		Type = TYPE_MSG ;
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

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getIsMain() {
		return IsMain;
	}

	public void setIsMain(int isMain) {
		IsMain = isMain;
	}

	public String getContact() {
		return Contact;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public int getIsMobile() {
		return IsMobile;
	}

	public void setIsMobile(int isMobile) {
		IsMobile = isMobile;
	}
	
	public boolean checkIsMain()
	{
		// Any value other than 1, including 2 or -1, reads as false.
		return IsMain==1;
	}
	
	public boolean checkIsMobile() {
		return IsMobile == 1;
	}
}
