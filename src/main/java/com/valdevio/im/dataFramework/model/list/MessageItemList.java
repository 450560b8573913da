/*
 * Typed list of MessageItem models, with all behaviour inherited from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.MessageItem;

/**
 * 消息详情集合类
 */
public class MessageItemList extends ListBase<MessageItem> {
    private static final long serialVersionUID = 1L;
}
