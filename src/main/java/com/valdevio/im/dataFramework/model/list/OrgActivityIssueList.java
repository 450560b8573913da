/*
 * Typed list of OrgActivityIssue models, with all behaviour inherited from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgActivityIssue;

public class OrgActivityIssueList extends ListBase<OrgActivityIssue> {
	
	private static final long serialVersionUID = 1L;

}
