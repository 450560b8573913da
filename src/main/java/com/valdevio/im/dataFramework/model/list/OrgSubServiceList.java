/*
 * Typed list of OrgSubService models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.OrgSubService;

public class OrgSubServiceList extends ListBase<OrgSubService> {

	private static final long serialVersionUID = 1L;

}
