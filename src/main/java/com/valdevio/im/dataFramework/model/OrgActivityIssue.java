/*
 * One issue within an org activity, used as a selectable item through SelectBase. The random UUID
 * made in the constructor serves as both the key field value and the code. getShowName shows Name,
 * and getIcon reports no icon.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 组织活动事项
 * 
 */
public class OrgActivityIssue extends SelectBase {

	private String KeyId = "";
	private String Name = "";
	private String ParentId = "";
	private String Remark = "";
	private int Sort = 0;
	private int Status = 0;

	public OrgActivityIssue() {
		this.KeyId = UUID.randomUUID().toString();
	}

	@Override
	public Object getKeyFieldValue() {
		return this.KeyId;
	}

	@Override
	public String getIcon() {
		// Always null, so callers showing these items must handle a missing icon.
		return null;
	}

	@Override
	public String getCode() {
		return this.KeyId;
	}

	/**
	 * There is no getKeyId, so the key is read through getKeyFieldValue or getCode, which both
	 * return KeyId.
	 */
	public void setKeyId(String value) {
		this.KeyId = value;
	}

	/**
	 * 名称
	 *
	 * @return
	 */
	public String getName() {
		return this.Name;
	}

	/**
	 * 名称
	 *
	 * @param value
	 */
	public void setName(String value) {
		this.Name = value;
	}

	public String getParentId() {
		return this.ParentId;
	}

	public void setParentId(String value) {
		this.ParentId = value;
	}

	public String getRemark() {
		return this.Remark;
	}

	public void setRemark(String value) {
		this.Remark = value;
	}

	/**
	 * Sort and Status are stored as int but returned as long.
	 */
	public long getSort() {
		return this.Sort;
	}

	public void setSort(int value) {
		this.Sort = value;
	}

	/**
	 * 状态
	 *
	 * @return
	 */
	public long getStatus() {
		return this.Status;
	}

	/**
	 * 状态
	 *
	 * @param value
	 */
	public void setStatus(int value) {
		this.Status = value;
	}

	@Override
	public String getShowName() {
		return Name;
	}
}
