/*
 * Wraps one VCardDemand as the item of a ResultEx; getItem returns null until setItem runs.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.VCardDemand;
import com.rj.framework.structs.ResultEx;

public class VCardDemandResult extends ResultEx {
	
	private VCardDemand item;

	public VCardDemand getItem() {
		return item;
	}

	public void setItem(VCardDemand item) {
		this.item = item;
	}

}
