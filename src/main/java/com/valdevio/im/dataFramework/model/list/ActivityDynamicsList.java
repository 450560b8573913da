/*
 * Typed list of ActivityDynamics items; it adds no behaviour of its own beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ActivityDynamics;

/**
 * 活动公告动态
 */
public class ActivityDynamicsList extends ListBase<ActivityDynamics> {
	private static final long serialVersionUID = 1L;

}
