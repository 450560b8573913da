/*
 * Holds one payment record: key, parent key, amount as a double, remark, record date kept as text,
 * a long status, user, type as text, handling remark and target. getKeyFieldValue and getKeyId
 * return the same key.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class Pay extends ModelBase{

	private String KeyId;
	private String ParentId;
	/**
	 * The field shares the class name; inside the class, the bare name Pay in an expression such
	 * as the constructor's assignment refers to this field.
	 */
	private double Pay;
	private String Remark;
	private String RecordDate;
	private long Status;
	private String UserId;
	private String Type;
	private String HandleRemark;
	private String Target;
	
	
	public Pay() {
		super();
		// All strings except Target start empty, and Target stays null until setTarget. The key is
		// then replaced by a random UUID, and the amount and status start at zero.
		KeyId=ParentId=Remark=RecordDate=UserId=Type=HandleRemark="";
		KeyId = UUID.randomUUID().toString();
		Pay=0.0;
		Status = 0;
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

	public String getParentId() {
		return ParentId;
	}

	public void setParentId(String value) {
		ParentId = value;
	}

	public double getPay() {
		return Pay;
	}

	public void setPay(double value) {
		Pay = value;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String value) {
		Remark = value;
	}

	public String getRecordDate() {
		return RecordDate;
	}

	public void setRecordDate(String value) {
		RecordDate = value;
	}

	public long getStatus() {
		return Status;
	}

	public void setStatus(long value) {
		Status = value;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String value) {
		UserId = value;
	}

	public String getType() {
		return Type;
	}

	public void setType(String value) {
		Type = value;
	}

	public String getHandleRemark() {
		return HandleRemark;
	}

	public void setHandleRemark(String value) {
		HandleRemark = value;
	}

	public String getTarget() {
		return Target;
	}

	public void setTarget(String target) {
		Target = target;
	}
	
}
