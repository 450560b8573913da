/*
 * Typed list of Tieba models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Tieba;

public class TiebaList extends ListBase<Tieba> {

	private static final long serialVersionUID = 1L;

}
