/*
 * Typed list of ImSessionItem items; it adds no behaviour of its own beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.ImSessionItem;

/**
 * 会话项目列表
 */
public class ImSessionItemList extends ListBase<ImSessionItem> {

    private static final long serialVersionUID = 1L;

}
