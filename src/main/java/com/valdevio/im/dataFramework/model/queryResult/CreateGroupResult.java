/*
 * Carries one ImGroup with a ResultEx, with the same shape as GroupResult field for field.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.ImGroup;
import com.rj.framework.structs.ResultEx;

public class CreateGroupResult extends ResultEx {

	private ImGroup item;

	public ImGroup getItem() {
		return item;
	}

	public void setItem(ImGroup item) {
		this.item = item;
	}
}
