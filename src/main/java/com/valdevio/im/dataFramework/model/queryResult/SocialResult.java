/*
 * Carries one Social item alongside the ResultEx state; it is null until set.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Social;
import com.rj.framework.structs.ResultEx;

public class SocialResult extends ResultEx {

	private Social item;

	public Social getItem() {
		return item;
	}

	public void setItem(Social item) {
		this.item = item;
	}

}
