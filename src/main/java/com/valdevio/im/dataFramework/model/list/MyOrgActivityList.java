/*
 * Typed list of MyOrgActivity models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.MyOrgActivity;

public class MyOrgActivityList extends ListBase<MyOrgActivity> {
	
	private static final long serialVersionUID = 1L;

}
