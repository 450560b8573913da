/*
 * Typed list of Notifys models; all behaviour comes from ListBase.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Notifys;

public class NotifysList extends ListBase<Notifys> {

	private static final long serialVersionUID = 1L;

}
