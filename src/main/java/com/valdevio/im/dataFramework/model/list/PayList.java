/*
 * Typed list of Pay models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Pay;

public class PayList extends ListBase<Pay> {

	private static final long serialVersionUID = 1L;

}
