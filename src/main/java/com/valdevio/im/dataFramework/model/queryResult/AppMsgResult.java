/*
 * Wraps one AppMsg as the item of a ResultEx; it is null until setItem assigns it.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.AppMsg;
import com.rj.framework.structs.ResultEx;

public class AppMsgResult extends ResultEx {

	private AppMsg item;

	public AppMsg getItem() {
		return item;
	}

	public void setItem(AppMsg item) {
		this.item = item;
	}

}
