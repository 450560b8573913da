/*
 * Holds one organization type entry: a code with its parent code, a display name, an integer
 * value, a sort key and a used flag. For selection it shows DataName, is identified through
 * getCode by Code and keyed by KeyId, and has no icon.
 */
package com.valdevio.im.dataFramework.model;

public class OrgType extends SelectBase{

	/**
	 * There is no constructor, so KeyId, Code, ParentCode and DataName start as null and the int
	 * fields as 0.
	 */
	private String KeyId;
	private String Code;
	private String ParentCode;
	private String DataName;
	private int DataValue;
	private int SortKey;
	private int IsUsed;
	
	
	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String keyId) {
		KeyId = keyId;
	}

	@Override
	public Object getKeyFieldValue() {
		return this.KeyId;
	}

	@Override
	public String getShowName() {
		return this.DataName;
	}

	
	
	@Override
	public String getIcon() {
		// Returns null, so callers get no icon for any type entry.
		return null;
	}

	@Override
	public String getCode() {
		return Code;
	}
	

	public void setCode(String code) {
		Code = code;
	}

	public String getParentCode() {
		return ParentCode;
	}

	public void setParentCode(String parentCode) {
		ParentCode = parentCode;
	}

	public String getDataName() {
		return DataName;
	}

	public void setDataName(String dataName) {
		DataName = dataName;
	}

	public int getDataValue() {
		return DataValue;
	}

	public void setDataValue(int dataValue) {
		DataValue = dataValue;
	}

	public int getSortKey() {
		return SortKey;
	}

	public void setSortKey(int sortKey) {
		SortKey = sortKey;
	}

	public int getIsUsed() {
		return IsUsed;
	}

	public void setIsUsed(int isUsed) {
		IsUsed = isUsed;
	}

	
	
}
