/*
 * Typed list of TiebaRight models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.TiebaRight;

public class TiebaRightList extends ListBase<TiebaRight> {
	
	private static final long serialVersionUID = 1L;

}
