/*
 * Typed list of Orders models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Orders;

public class OrdersList extends ListBase<Orders> {

	private static final long serialVersionUID = 1L;

}
