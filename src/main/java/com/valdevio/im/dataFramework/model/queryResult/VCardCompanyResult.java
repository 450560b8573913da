/*
 * Carries a VCardCompany with a ResultEx. The item starts as a new empty instance, so getItem
 * returns null only after setItem(null).
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.VCardCompany;
import com.rj.framework.structs.ResultEx;

public class VCardCompanyResult extends ResultEx {

	private VCardCompany item=new VCardCompany();

	public VCardCompany getItem() {
		return item;
	}

	public void setItem(VCardCompany item) {
		this.item = item;
	}

}
