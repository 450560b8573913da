/*
 * Carries one ImGroup as the item of a ResultEx; it is null until setItem assigns it.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.ImGroup;
import com.rj.framework.structs.ResultEx;

public class GroupResult extends ResultEx {

	private ImGroup item;

	public ImGroup getItem() {
		return item;
	}

	public void setItem(ImGroup item) {
		this.item = item;
	}


	
	
	
}
