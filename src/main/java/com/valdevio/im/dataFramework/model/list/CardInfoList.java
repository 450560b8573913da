/*
 * Typed list of CardInfo items; it adds no behaviour of its own beyond ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.CardInfo;

/**
 * 名片列表
 */
public class CardInfoList extends ListBase<CardInfo> {

    private static final long serialVersionUID = 1L;

}
