/*
 * Typed list of GroupRelation items; it adds no behaviour of its own beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.GroupRelation;

/**
 * 群关系列表
 */
public class GroupRelationList extends ListBase<GroupRelation> {

	private static final long serialVersionUID = 1L;

}
