/*
 * Typed list of GroupRecord items; it adds no behaviour of its own beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.GroupRecord;

/**
 * 群加入消息列表
 */
public class GroupRecordList extends ListBase<GroupRecord> {

	private static final long serialVersionUID = 1L;
}
