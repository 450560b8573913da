/*
 * Typed list of AddFriendRecord items; it adds no behaviour of its own beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.AddFriendRecord;

/**
 * 好友申请记录列表
 */
public class AddFriendRecordList extends ListBase<AddFriendRecord> {

    private static final long serialVersionUID = 1L;

}
