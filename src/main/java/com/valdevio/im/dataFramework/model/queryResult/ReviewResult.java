/*
 * Carries a single Review as the item of a ResultEx; getItem is null until setItem runs.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Review;
import com.rj.framework.structs.ResultEx;

public class ReviewResult extends ResultEx {

	private Review item;

	public Review getItem() {
		return item;
	}

	public void setItem(Review item) {
		this.item = item;
	}

}
