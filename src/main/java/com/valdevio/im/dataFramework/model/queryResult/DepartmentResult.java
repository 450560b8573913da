/*
 * Bundles a department list and a member list into one return value. Unlike the neighbouring
 * result types it doesn't extend ResultEx, so it holds nothing beyond these two lists, and each
 * list is null until its setter runs.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.list.OrgDepartmentList;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;

public class DepartmentResult {

	private OrgDepartmentList departmentList;
	
	private OrganizationMemberList memberList;

	public OrgDepartmentList getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(OrgDepartmentList departmentList) {
		this.departmentList = departmentList;
	}

	public OrganizationMemberList getMemberList() {
		return memberList;
	}

	public void setMemberList(OrganizationMemberList memberList) {
		this.memberList = memberList;
	}
	
	
}
