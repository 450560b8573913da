/*
 * Carries a single Votes item alongside the ResultEx state; getItem is null until set.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.Votes;
import com.rj.framework.structs.ResultEx;

public class VotesResult extends ResultEx {

	private Votes item;

	public Votes getItem() {
		return item;
	}

	public void setItem(Votes item) {
		this.item = item;
	}

}
