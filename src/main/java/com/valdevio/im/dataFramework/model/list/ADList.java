/*
 * Typed list of AD items; everything beyond serialization comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.AD;

/**
 * 广告集合
 */
public class ADList extends ListBase<AD> {
	private static final long serialVersionUID = 1L;

}
