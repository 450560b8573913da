/*
 * Holds an organization role: key, name, remark, an integer type and four integer flags,
 * HasOrgList, HasCustomer, IsServer and IsPlatform. It implements Serializable with a fixed
 * serialVersionUID, so instances can go through Java serialization.
 */
package com.valdevio.im.dataFramework.model;

import java.io.Serializable;

public class OrganizationRole implements Serializable {

	/**
	 * Fixed version id; changing it makes instances serialized under the old id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	

	private String KeyId;
	private String Name;
	private String Remark;
	private int Type;
	private int HasOrgList;
	private int HasCustomer;
	
	private int IsServer;
	private int IsPlatform;
	
	public OrganizationRole() {
		// Only the strings are set; the type and the four flags keep Java's default of 0.
		KeyId= Name= Remark ="";
	}

	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String keyId) {
		KeyId = keyId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getHasOrgList() {
		return HasOrgList;
	}

	public void setHasOrgList(int hasOrgList) {
		HasOrgList = hasOrgList;
	}

	public int getHasCustomer() {
		return HasCustomer;
	}

	public void setHasCustomer(int hasCustomer) {
		HasCustomer = hasCustomer;
	}

	public int getIsServer() {
		return IsServer;
	}

	public void setIsServer(int isServer) {
		IsServer = isServer;
	}

	public int getIsPlatform() {
		return IsPlatform;
	}

	public void setIsPlatform(int isPlatform) {
		IsPlatform = isPlatform;
	}

}
