/*
 * Wraps one VCardBusiness as the item of a ResultEx; unlike the company and contact results, it
 * starts null.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.rj.framework.structs.ResultEx;

public class VCardBusinessResult extends ResultEx {

	private VCardBusiness item;

	public VCardBusiness getItem() {
		return item;
	}

	public void setItem(VCardBusiness item) {
		this.item = item;
	}

}
