/*
 * Typed list of MessageTips models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.MessageTips;

public class MessageTipsList extends ListBase<MessageTips> {
	
	private static final long serialVersionUID = 1L;
	
}
