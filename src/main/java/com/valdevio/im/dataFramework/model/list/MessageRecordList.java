/*
 * Typed list of MessageRecord models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.MessageRecord;

public class MessageRecordList extends ListBase<MessageRecord> {

	private static final long serialVersionUID = 1L;

}
