/*
 * Stores a notice record for an account: record id, date, type and sender id. The constructor
 * assigns a random UUID key, and getKeyFieldValue returns it. Every other field is a plain string
 * that starts empty.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 消息提示记录
 * 
 */
public class Notifys extends ModelBase {

	private String KeyId = "";
	private String AccountId = "";
	private String RecordId = "";
	/**
	 * RecordDate and Type are held as strings rather than a date and an int code, so callers
	 * format and parse them.
	 */
	private String RecordDate = "";
	private String Type = "";
	private String FromId = "";

	public Notifys() {
		this.KeyId = UUID.randomUUID().toString();
	}

	/**
	 * Reads the field directly rather than through getKeyId; both return the same value.
	 */
	@Override
	public Object getKeyFieldValue() {
		return this.KeyId;
	}

	public String getKeyId() {
		return this.KeyId;
	}

	public void setKeyId(String value) {
		this.KeyId = value;
	}

	public String getAccountId() {
		return this.AccountId;
	}

	/**
	 * 所属用户Id
	 *
	 * @param value
	 */
	public void setAccountId(String value) {
		this.AccountId = value;
	}

	public String getRecordId() {
		return this.RecordId;
	}

	public void setRecordId(String value) {
		this.RecordId = value;
	}

	public String getRecordDate() {
		return this.RecordDate;
	}

	public void setRecordDate(String value) {
		this.RecordDate = value;
	}

	/**
	 * 类型
	 *
	 * @return
	 */
	public String getType() {
		return this.Type;
	}

	/**
	 * 类型
	 *
	 * @param value
	 */
	public void setType(String value) {
		this.Type = value;
	}

	public String getFromId() {
		return FromId;
	}

	public void setFromId(String fromId) {
		FromId = fromId;
	}
}
