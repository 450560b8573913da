/*
 * Typed list of OrgDepartment models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgDepartment;

public class OrgDepartmentList extends ListBase<OrgDepartment> {
	
	private static final long serialVersionUID = 1L;

}
