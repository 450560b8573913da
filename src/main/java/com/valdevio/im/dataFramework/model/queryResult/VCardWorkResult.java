/*
 * Wraps one WorkExperience entry as the item of a ResultEx; it is null until setItem assigns it.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.WorkExperience;
import com.rj.framework.structs.ResultEx;

public class VCardWorkResult extends ResultEx {

	private WorkExperience item;

	public WorkExperience getItem() {
		return item;
	}

	public void setItem(WorkExperience item) {
		this.item = item;
	}

}
