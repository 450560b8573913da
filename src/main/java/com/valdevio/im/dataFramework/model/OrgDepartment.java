/*
 * Holds one department of an organization: its own key, its parent department's key, the owning
 * organization's key, a display name, icon, sort text, remark and member count. The same key comes
 * back from getKeyFieldValue, getKeyId and getCode, and getShowName returns the name, so the
 * selection overrides show a department by its name and identify it by its key.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class OrgDepartment extends SelectBase{

	private String KeyId;
	private String Name;
	private String ParentId;
	private String OrganizationId;
	private String Sort;
	private String Remark;
	private String Icon;
	private int MemberCount;
	
	public OrgDepartment() {
		super();
		// Every string starts empty rather than null, and the empty key is then replaced by a
		// fresh random UUID, so a new department carries a unique key until setKeyId overrides it.
		KeyId=this.Name=ParentId=OrganizationId=Sort=Remark=Icon="";
		KeyId = UUID.randomUUID().toString();
		MemberCount=0;
	}

	@Override
	public Object getKeyFieldValue() {
		return this.KeyId;
	}
	
	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String value) {
		KeyId = value;
	}

	public String getName() {
		return Name;
	}

	public void setName(String value) {
		Name = value;
	}

	public String getParentId() {
		return ParentId;
	}

	public void setParentId(String value) {
		ParentId = value;
	}

	public String getOrganizationId() {
		return OrganizationId;
	}

	public void setOrganizationId(String value) {
		OrganizationId = value;
	}

	public String getSort() {
		return Sort;
	}

	public void setSort(String value) {
		Sort = value;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String value) {
		Remark = value;
	}

	@Override
	public String getIcon() {
		return Icon;
	}

	@Override
	public String getCode() {
		return getKeyId();
	}

	@Override
	public String getShowName() {
		return Name;
	}
	
	public void setIcon(String value) {
		Icon = value;
	}

	public int getMemberCount() {
		return MemberCount;
	}

	public void setMemberCount(int memberCount) {
		MemberCount = memberCount;
	}

}
