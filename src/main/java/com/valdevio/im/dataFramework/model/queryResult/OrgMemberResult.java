/*
 * Wraps a single OrganizationMember as the item of a ResultEx; it is null until setItem assigns
 * one.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.rj.framework.structs.ResultEx;

public class OrgMemberResult extends ResultEx {

	private OrganizationMember item;

	public OrganizationMember getItem() {
		return item;
	}

	public void setItem(OrganizationMember item) {
		this.item = item;
	}

}
