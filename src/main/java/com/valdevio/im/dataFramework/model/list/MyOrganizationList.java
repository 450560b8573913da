/*
 * Typed list of MyOrganization models, with all behaviour inherited from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.MyOrganization;

public class MyOrganizationList extends ListBase<MyOrganization> {
	
	private static final long serialVersionUID = 1L;

}
