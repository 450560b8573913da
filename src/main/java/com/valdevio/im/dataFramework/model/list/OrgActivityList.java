/*
 * Typed list of OrgActivity models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgActivity;

public class OrgActivityList extends ListBase<OrgActivity> {
	
	private static final long serialVersionUID = 1L;

}
