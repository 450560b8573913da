/*
 * Typed list of OrgType models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgType;

public class OrgTypeList extends ListBase<OrgType> {
	
	private static final long serialVersionUID = 1L;

}
