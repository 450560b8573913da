/*
 * Typed list of OrgActivityMember models, with all behaviour inherited from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgActivityMember;

public class OrgActivityMemberList extends ListBase<OrgActivityMember> {
	
	private static final long serialVersionUID = 1L;

}
